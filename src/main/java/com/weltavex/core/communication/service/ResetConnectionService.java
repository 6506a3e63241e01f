/*
 * Service that resets one connection, identified by its Argument, with INITIALIZED as the target
 * state. The connection is looked up through the container's connection handler. An unknown id and
 * a disallowed state each yield an error result rather than an exception. Of the connection
 * services that check state, only this one admits BROKEN.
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

public class ResetConnectionService extends AbstractService {

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// GLOBALS
	// /////////

	private static final long serialVersionUID = 1;

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// METHODS
	// ///////////

	@Override
	public ServiceResult doService(ServiceArgument argument) throws Exception {
		Argument arg = (Argument) argument;
		
		RSPConnection connection = RSPContainerHelper.getConnectionHandler(true).getConnection(arg.connectionId);
		if (connection == null) {
			String errorMessage = RSPMessages.format("rsp.connection.404", "id", arg.connectionId);
			return SimpleServiceResult.error(errorMessage);
		}
		
		RSPConnectionState state = connection.getState();
		// A connection that is still CONNECTED is refused here. The message names its current
		// state and INITIALIZED as the requested change, so it has to be disconnected before it
		// can be reset.
		if (!(state == RSPConnectionState.CREATED || state == RSPConnectionState.INITIALIZED
				|| state == RSPConnectionState.DISCONNECTED || state == RSPConnectionState.BROKEN)) {
			String errorMessage = ConnectionMessages.format("rsp.connection.state.illegal", "current", state.toString(),
					"change", RSPConnectionState.INITIALIZED.toString());
			return SimpleServiceResult.error(errorMessage);
		}
		
		// Runs only after both the lookup and the state check have passed.
		connection.reset();
		return new SimpleServiceResult();
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// INTERNAL CLASSES
	// /////////////////////

	public class Argument implements ServiceArgument {

		// //////////////////////////////////////////////////////////////////////////////////////////////
		// GLOBALS
		// /////////

		private static final long serialVersionUID = 1;

		public String connectionId;
	}
}
