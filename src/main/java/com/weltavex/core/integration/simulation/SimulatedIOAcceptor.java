/*
 * One shared acceptor that reads nothing. It only reports connection states to the connection held
 * by its base class: idle on start and disconnected on stop.
 */
package com.weltavex.core.integration.simulation;

import com.weltavex.core.communication.base.RSPConnectionState;
import com.weltavex.core.integration.components.AbstractIOAcceptor;

public class SimulatedIOAcceptor extends AbstractIOAcceptor {

	private static final SimulatedIOAcceptor instance = new SimulatedIOAcceptor();

	public static SimulatedIOAcceptor getInstance() {
		return instance;
	}

	/**
	 * The private constructor means the only way to reach this acceptor is through getInstance.
	 */
	private SimulatedIOAcceptor() {
	}

	@Override
	public void start() {
		connection.notifyStateChange(RSPConnectionState.IDLE, RSPConnectionState.IDLE.toString());
	}

	@Override
	public void stop() {
		connection.notifyStateChange(RSPConnectionState.DISCONNECTED, RSPConnectionState.DISCONNECTED.toString());
	}

	@Override
	public String getUri() {
		return "[SimulatedIOAcceptor]";
	}

}
