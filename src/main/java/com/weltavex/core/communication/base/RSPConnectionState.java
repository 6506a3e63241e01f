/*
 * States a connection reports through notifyStateChange; a new connection starts in CREATED.
 */
package com.weltavex.core.communication.base;

public enum RSPConnectionState {

	CREATED,
	INITIALIZED,
	CONNECTING,
	WAITING,
	CONNECTED,
	IDLE,
	WORKING,
	BROKEN,
	DISCONNECTED
}
