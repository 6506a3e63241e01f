/*
 * Service that disconnects the connection whose id is given in its Argument. It resolves the
 * connection through the container's connection handler and returns an error result when the id is
 * unknown. Unlike the connect, reset and clear-queue services, it checks no state before calling
 * disconnect.
 */
package com.weltavex.core.communication.service;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.i18n.RSPMessages;

public class DisconnectConnectionService extends AbstractService {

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
			String errorMessage = RSPMessages.format("rsp.connection.404", "id", arg.connectionId);
			return SimpleServiceResult.error(errorMessage);
		}
		
		// Runs in whatever state the connection is in. Anything thrown here leaves doService as an
		// exception rather than as an error result.
		connection.disconnect();
		return new SimpleServiceResult();
	}

	@Override
	public Argument getArgumentInstance() {
		// Returns an empty Argument for the caller to fill with connectionId.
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
