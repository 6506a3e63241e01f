/*
 * Service that empties the queue of one connection, chosen by the id in its Argument. doService
 * finds the connection through the container's connection handler. It rejects an unknown id and
 * any state other than created, initialized or disconnected, and only then calls clearQueue. Both
 * rejections come back as error results with a localized message, not as exceptions.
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

public class ClearConnectionQueueService extends AbstractService {

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// GLOBALS
	// /////////

	private static final long serialVersionUID = 1;

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// METHODS
	// ///////////

	@Override
	public ServiceResult doService(ServiceArgument argument) throws Exception {
		// The argument must be this service's own Argument, as made by getArgumentInstance; any
		// other ServiceArgument fails here with ClassCastException.
		Argument arg = (Argument) argument;
		
		RSPConnection connection = RSPContainerHelper.getConnectionHandler(true).getConnection(arg.connectionId);
		if (connection == null) {
			// Unlike the connect, disconnect and reset services, this one takes the 404 text from
			// the connection bundle, with the requested id as the id property.
			String errorMessage = ConnectionMessages.format("rsp.connection.404", "id", arg.connectionId);
			return SimpleServiceResult.error(errorMessage);
		}
		
		RSPConnectionState state = connection.getState();
		// A connection that is CONNECTED or BROKEN, for example, gets the clear-queue error naming
		// its current state, and its queue is left untouched.
		if (!(state == RSPConnectionState.CREATED || state == RSPConnectionState.INITIALIZED
				|| state == RSPConnectionState.DISCONNECTED)) {
			String errorMessage = ConnectionMessages.format("rsp.connection.state.illegal.clearqueue", "current", state.toString());
			return SimpleServiceResult.error(errorMessage);
		}
		
		connection.clearQueue();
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

		// GLOBALS
		// //////////////////////////////////////////////////////////////////////////////////////////////
		///////////
		
		private static final long serialVersionUID = 1;
		
		public String connectionId;
	}
}
