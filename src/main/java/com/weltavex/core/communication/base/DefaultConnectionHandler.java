/*
 * Keeps registered connections in a list and gathers state-change notifications into a set,
 * guarded by the handler's own lock. After runRSP starts the timer, an UpdateTask runs every 2000
 * ms. It swaps in a fresh set and passes each pending connection to the observer handler under
 * RSPConnection's class name. A connection that changes several times within one period is
 * therefore reported once. stopRSP cancels the timer.
 */
package com.weltavex.core.communication.base;

import com.weltavex.core.base.RSPComponentLifecycle;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.handler.ObserverHandler;
import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.communication.RSPConnectionHandler;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class DefaultConnectionHandler implements RSPConnectionHandler, RSPComponentLifecycle {
	
	public static final long	CONNECTION_STATE_UPDATE_DELAY = 2000; 

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(DefaultConnectionHandler.class);
	
	private List<RSPConnection> connections = new LinkedList<RSPConnection>();
	private Set<RSPConnection> stateEventUpdates = new HashSet<RSPConnection>();

	private Timer timer;

	public DefaultConnectionHandler() {
	}
	
	public void addRSPConnection(final RSPConnection rspConnection) {
		final String name = rspConnection.getName();
		final String identification = rspConnection.getType();
		// Duplicates are not checked. The log shows the connection's name and its type.
		connections.add(rspConnection);
		logger.info("Registered connection "+name+" / "+identification);
	}
		
	public List<RSPConnection> getRSPConnections() {
		return connections;
	}

	/**
	 * Linear search by id that returns the first match, or null if no connection has that id.
	 */
	public RSPConnection getConnection(final String id) {
		
		for (final RSPConnection connection : connections) {
			if (connection.getId().equals(id)) {
				return connection;
			}
		}
		return null;
	}
	
	public synchronized void notifyStateChange (final RSPConnection rspConnection) {
		stateEventUpdates.add(rspConnection);
	}


	private class UpdateTask extends TimerTask {

		private RSPConnectionHandler connectionHandler;
		
		public UpdateTask(final RSPConnectionHandler connectionHandler) {
			this.connectionHandler = connectionHandler;
		}
		
		@Override
		public void run() {
			Set<RSPConnection> updates;
			// Locks the same object as notifyStateChange, because runRSP passes this handler in.
			// That keeps the swap from racing with adds, while observers are called outside the
			// lock.
			synchronized (connectionHandler) {
				updates = stateEventUpdates;
				stateEventUpdates = new HashSet<RSPConnection>();
			}
			final ObserverHandler observerHandler = RSPContainerHelper.getObserverHandler(true);
			for (final RSPConnection connection : updates) {
				observerHandler.update(RSPConnection.class.getName(), connection);
			}
		}
	}
	
	public boolean initializeRSP() {
		return true;
	}
	
	public boolean runRSP() {
		timer = new Timer();
		UpdateTask updateTask = new UpdateTask(this);
		// The first run comes after 2000 ms, then one every 2000 ms until stopRSP cancels the
		// timer.
		timer.schedule(updateTask, CONNECTION_STATE_UPDATE_DELAY, CONNECTION_STATE_UPDATE_DELAY);
		return true;
	}

	public boolean stopRSP() {
		if (timer != null) {
			timer.cancel();
		}
		return true;
	}

	public boolean shutdownRSP() {
		return true;
	}

}
