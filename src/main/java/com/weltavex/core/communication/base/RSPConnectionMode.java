/*
 * Operating modes of a connection; OFF makes validateProcessState refuse processing.
 */
package com.weltavex.core.communication.base;

public enum RSPConnectionMode {
	
	OFF,
	ON,
	SIMULATION
}
