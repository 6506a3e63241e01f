/*
 * A shared converter that ignores its input. Both directions return a new
 * DefaultIntegrationMessage built from the same fixed ids.
 */
package com.weltavex.core.integration.simulation;

import com.weltavex.core.integration.components.AbstractIOConverter;
import com.weltavex.core.integration.model.DefaultIntegrationMessage;
import com.weltavex.core.integration.model.IntegrationMessage;

public class SimulatedIOConverter extends AbstractIOConverter {

	private static final SimulatedIOConverter instance = new SimulatedIOConverter();

	public static SimulatedIOConverter getInstance() {
		return instance;
	}

	private SimulatedIOConverter() {
	}

	@Override
	public Object format(IntegrationMessage message) {
		return new DefaultIntegrationMessage("DefaultMessageID", "DefaultSenderId",
				"DefaultSenderTransporterId", "DefaultReceiverId",
				"DefaultReceiverTransporterId");
	}

	@Override
	public IntegrationMessage parse(Object source) {
		return new DefaultIntegrationMessage("DefaultMessageID", "DefaultSenderId",
				"DefaultSenderTransporterId", "DefaultReceiverId",
				"DefaultReceiverTransporterId");
	}

}
