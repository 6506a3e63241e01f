/*
 * Navigator query that yields the connections held by the container's connection handler. The
 * handler is fetched with false, and when that returns null the query yields an empty list instead
 * of failing.
 */
package com.weltavex.core.communication.query;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.query.RSPNavigator;
import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.communication.RSPConnectionHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AgentToConnectionNavigator implements RSPNavigator<RSPConnection> {
	
	// GLOBALS
	// //////////////////////////////////////////////////////////////////////////////////////////////
	///////////

	private static final long serialVersionUID = 1L;

	// METHODS
	// //////////////////////////////////////////////////////////////////////////////////////////////
	// ///////////
	
	@Override
	public List<RSPConnection> perform() {
		RSPConnectionHandler connectionHandler = RSPContainerHelper.getConnectionHandler(false);
		if (connectionHandler == null) return Collections.emptyList();
		
		List<RSPConnection> rspConnections = connectionHandler.getRSPConnections();
		// Returns a fresh ArrayList, so a caller that adds or removes entries does not change the
		// list the handler returned.
		return new ArrayList<RSPConnection>(rspConnections);
	}
}
