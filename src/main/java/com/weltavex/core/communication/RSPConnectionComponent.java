/*
 * A pluggable part of a connection, given its connection through configure and driven by start and
 * stop.
 */
package com.weltavex.core.communication;

public interface RSPConnectionComponent {

	public void configure(RSPConnection connection);
	public void start();
	public void stop();
}
