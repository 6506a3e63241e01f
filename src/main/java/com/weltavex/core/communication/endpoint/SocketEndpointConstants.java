package com.weltavex.core.communication.endpoint;

/**
 * Default values of the socket endpoint parameters, used when a parameter is not set.
 */
public class SocketEndpointConstants {

	/**
	 * Minimum time in milliseconds between two connection attempts.
	 */
	public static final long RETRY = 5000;

	/**
	 * Whether a read timeout is set on the socket.
	 */
	public static final boolean USE_TIMEOUT = false;

	/**
	 * The read timeout in milliseconds, used when USE_TIMEOUT is on.
	 */
	public static final int TIMEOUT = 10000;

	/**
	 * Whether the data already waiting on a newly connected socket is discarded.
	 */
	public static final boolean CLEAR_ON_CONNECT = false;

	private SocketEndpointConstants() {
	}
}
