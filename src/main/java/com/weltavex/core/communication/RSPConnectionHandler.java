/*
 * Registry of connections with lookup by identification; it also receives state-change
 * notifications from the connections.
 */
package com.weltavex.core.communication;

import java.util.List;

public interface RSPConnectionHandler {

	public void addRSPConnection(final RSPConnection rspConnection);
	public List<RSPConnection> getRSPConnections();
	public RSPConnection getConnection(final String identification);
	public void notifyStateChange(final RSPConnection rspConnection);
}
