/*
 * Service that connects one connection, named by the id in its Argument. It finds the connection
 * through the container's connection handler and returns an error result for an unknown id.
 * Connecting is allowed only from the initialized or disconnected state, so a connection that is
 * merely created is refused. On success it calls connect and returns an empty result.
 */
package com.weltavex.core.communication.service;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.communication.base.RSPConnectionState;
import com.weltavex.core.communication.i18n.ConnectionMessages;
import com.weltavex.core.i18n.RSPMessages;

public class ConnectConnectionService extends AbstractService {

	// GLOBALS
	// //////////////////////////////////////////////////////////////////////////////////////////////
	///////////

	private static final long serialVersionUID = 1L;

	// METHODS
	// //////////////////////////////////////////////////////////////////////////////////////////////
	// ///////////

	@Override
	public ServiceResult doService(ServiceArgument argument) throws Exception {
		Argument arg = (Argument) argument;
		
		RSPConnection connection = RSPContainerHelper.getConnectionHandler(true).getConnection(arg.connectionId);
		if (connection == null) {
			// Takes the 404 text from the general RSP bundle, with the requested id as the id
			// property.
			String errorMessage = RSPMessages.format("rsp.connection.404", "id", arg.connectionId);
			return SimpleServiceResult.error(errorMessage);
		}
		
		RSPConnectionState state = connection.getState();
		// Any other state, for example CREATED or BROKEN, returns the generic illegal-state
		// message, which names the current state and CONNECTED as the requested change.
		if (state != RSPConnectionState.INITIALIZED && state != RSPConnectionState.DISCONNECTED) {
			String errorMessage = ConnectionMessages.format("rsp.connection.state.illegal", "current",
					state.toString(), "change", RSPConnectionState.CONNECTED.toString());
			return SimpleServiceResult.error(errorMessage);
		}
		
		connection.connect();
		return new SimpleServiceResult();
	}

	@Override
	public Argument getArgumentInstance() {
		// Argument is an inner class, so each instance belongs to this service object; callers
		// fill in connectionId before calling doService.
		return new Argument();
	}

	// INTERNAL CLASSES
	// //////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////

	public class Argument implements ServiceArgument {

		// GLOBALS
		// //////////////////////////////////////////////////////////////////////////////////////////////
		///////////

		private static final long serialVersionUID = 1L;

		public String connectionId;
	}
}
