/*
 * Marker type for the serializable input each service's doService receives.
 */
package com.weltavex.core.base.service;

import java.io.Serializable;

public	interface ServiceArgument extends Serializable {
}
