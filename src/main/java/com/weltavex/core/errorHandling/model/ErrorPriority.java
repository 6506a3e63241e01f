/*
 * Levels of urgency an error can carry; every new RSPError starts at normal.
 */
package com.weltavex.core.errorHandling.model;

public enum ErrorPriority {
	low,
	normal,
	high,
	critical
}
