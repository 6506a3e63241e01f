/*
 * Lifecycle stages of an error; each starts as created and can move to seen or closed only through
 * the setters.
 */
package com.weltavex.core.errorHandling.model;

public enum ErrorState {
	created,
	seen,
	closed
}
