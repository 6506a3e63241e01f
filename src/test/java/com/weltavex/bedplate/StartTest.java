/*
 * Starts the shared test server and checks that it reaches RUNNING with resource machine1 from the
 * default model.
 */
package com.weltavex.bedplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.init.FeatherliteState;
import com.weltavex.test.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	@Test
	public void serverRunsWithDefaultModel() throws Exception {
		assertEquals(FeatherliteState.RUNNING, FeatherliteState.getState());
		assertNotNull(RSPContainerHelper.getResourceMap(true).getEntryBy("machine1"));
	}
}
