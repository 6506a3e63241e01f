/*
 * An outbound connector whose sending step formats each message with the configured converter and
 * writes the text to the log at info level. Start and stop only report idle and disconnected
 * states.
 */
package com.weltavex.core.integration.transport.console;

import com.weltavex.core.communication.base.RSPConnectionState;
import com.weltavex.core.integration.components.AbstractIOConnector;
import com.weltavex.core.integration.model.IntegrationMessage;

/**
 * Writes the outbound messages, formatted by the converter, to the log.
 */
public class ConsoleConnector extends AbstractIOConnector {

	@Override
	public void start() {
		this.connection.notifyStateChange(RSPConnectionState.IDLE, RSPConnectionState.IDLE.toString());
	}

	@Override
	public void stop() {
		this.connection.notifyStateChange(RSPConnectionState.DISCONNECTED, RSPConnectionState.DISCONNECTED.toString());
	}

	@Override
	public String getUri() {
		return "[ConsoleConnector]";
	}

	@Override
	public void process(IntegrationMessage message) throws Exception {
		// The converter's format must return a String, otherwise this cast throws
		// ClassCastException.
		String formatted = (String) this.ioConverter.format(message);
		logger.info(formatted);
	}

}
