/*
 * One shared outbound connector that sends nothing. Start and stop only report idle and
 * disconnected states to the connection.
 */
package com.weltavex.core.integration.simulation;

import com.weltavex.core.communication.base.RSPConnectionState;
import com.weltavex.core.integration.components.AbstractIOConnector;
import com.weltavex.core.integration.model.IntegrationMessage;

public class SimulatedIOConnector extends AbstractIOConnector {

	private static final SimulatedIOConnector instance = new SimulatedIOConnector();

	public static SimulatedIOConnector getInstance() {
		return instance;
	}

	private SimulatedIOConnector() {
		super();
	}

	@Override
	public void start() {
		connection.notifyStateChange(RSPConnectionState.IDLE, RSPConnectionState.IDLE.toString());
	}

	@Override
	public void stop() {
		connection.notifyStateChange(RSPConnectionState.DISCONNECTED, RSPConnectionState.DISCONNECTED.toString());
	}

	public String getUri() {
		return "[SimulatedConnector]";
	}

	@Override
	public void process(IntegrationMessage message) throws Exception {
		logger.info("Sent message " + message.getId());
	}

}
