/*
 * Lists server state events: ping, pong, session expiry, shutdown.
 */
package com.weltavex.core.base;

public enum ServerStateEvent {

	PING, PONG, SESSION_EXPIRE, SHUTDOWN;

}
