/*
 * Checks that throwIllegalConnectionState throws a ConnectionException itself, with both states
 * named in its message.
 */
package com.weltavex.core.communication.i18n;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.weltavex.core.communication.base.RSPConnectionState;

public class ConnectionMessagesTest {

	@Test
	public void illegalConnectionStateThrowsItself() {
		// callers such as OutboundSocketEndpoint.openConnection do not write throw
		try {
			ConnectionMessages.throwIllegalConnectionState(RSPConnectionState.CREATED, RSPConnectionState.CONNECTING);
			fail("no exception thrown");
		} catch (ConnectionException e) {
			// The message names both the current state and the requested one.
			assertTrue(e.getMessage().contains("CREATED"));
			assertTrue(e.getMessage().contains("CONNECTING"));
		}
	}
}
