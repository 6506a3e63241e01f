/*
 * Runs the connect, disconnect, reset and clear-queue services against the connection
 * ConsoleExport of a shared TestServer and checks which calls succeed in each connection state.
 * The main test walks the connection through IDLE, DISCONNECTED and INITIALIZED, queues a message
 * while unconnected, clears it, connects again and finally sends one message, so its steps depend
 * on their order. Two more tests check that an unknown connection id is refused and that the
 * refusal text is a formatted message.
 */
package com.weltavex.core.integration;

import static com.weltavex.core.integration.IntegrationSupport.connection;
import static com.weltavex.test.ServiceClient.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.communication.base.RSPCommunicationMessageState;
import com.weltavex.core.communication.base.RSPConnectionState;
import com.weltavex.core.communication.service.ClearConnectionQueueService;
import com.weltavex.core.communication.service.ConnectConnectionService;
import com.weltavex.core.communication.service.DisconnectConnectionService;
import com.weltavex.core.communication.service.ResetConnectionService;
import com.weltavex.core.integration.model.DefaultIntegrationMessage;
import com.weltavex.core.integration.model.IntegrationMessage;
import com.weltavex.core.integration.service.ExportOrderIOService;
import com.weltavex.test.ServiceClient;
import com.weltavex.test.TestServer;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/** The connection services on the configured connection ConsoleExport. */
public class ConnectionServicesTest {

	private static final String	ID	= "ConsoleExport";

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	/**
	 * Sets the public field connectionId of the service's argument by reflection, so one helper
	 * serves all four services; getField throws if the argument has no such public field. Returns
	 * the status of the service result.
	 */
	private static int run(AbstractService service, String id) throws Exception {
		Object argument = service.getArgumentInstance();
		argument.getClass().getField("connectionId").set(argument, id);
		return ServiceClient.run(service, (com.weltavex.core.base.service.ServiceArgument) argument).getStatus();
	}

	@Test
	public void servicesFollowTheConnectionState() throws Exception {
		RSPConnection connection = connection(ID);
		// The connection is awaited in IDLE for up to 15 s before any service is called.
		await("the pool to connect " + ID, 15000, () -> connection.getState() == RSPConnectionState.IDLE);

		// a running connection is neither connected again, nor reset, nor its queue cleared
		assertEquals(ServiceResult.ERROR, run(new ConnectConnectionService(), ID));
		assertEquals(ServiceResult.ERROR, run(new ResetConnectionService(), ID));
		assertEquals(ServiceResult.ERROR, run(new ClearConnectionQueueService(), ID));
		assertEquals(RSPConnectionState.IDLE, connection.getState());

		// Of the four services, only disconnect is accepted from IDLE; it moves the connection to
		// DISCONNECTED, and reset then moves it to INITIALIZED.
		assertEquals(ServiceResult.SUCCESS, run(new DisconnectConnectionService(), ID));
		assertEquals(RSPConnectionState.DISCONNECTED, connection.getState());
		assertEquals(ServiceResult.SUCCESS, run(new ResetConnectionService(), ID));
		assertEquals(RSPConnectionState.INITIALIZED, connection.getState());

		// initialized but not connected: a message waits in the queue, and a reset is refused
		IntegrationHelper.getIntegrationHandler(true).process("integConnTest", "ConsoleOutbound", "nobody", "ConsoleInbound",
				new ExportOrderIOService(), Collections.<IAgentObject> singletonList(new Order("integConn1", "Queued", "Production")));
		await("the message to be queued", 15000, () -> connection.getQueueSize() == 1);
		// Reset is refused while the queue holds a message and accepted once
		// ClearConnectionQueueService has emptied it.
		assertEquals(ServiceResult.ERROR, run(new ResetConnectionService(), ID));
		assertEquals(ServiceResult.SUCCESS, run(new ClearConnectionQueueService(), ID));
		assertEquals(0, connection.getQueueSize());
		assertEquals(ServiceResult.SUCCESS, run(new ResetConnectionService(), ID));

		// From INITIALIZED, connect brings the connection back to IDLE.
		assertEquals(ServiceResult.SUCCESS, run(new ConnectConnectionService(), ID));
		assertEquals(RSPConnectionState.IDLE, connection.getState());

		// disconnected and at once connected again, it sends
		assertEquals(ServiceResult.SUCCESS, run(new DisconnectConnectionService(), ID));
		assertEquals(ServiceResult.SUCCESS, run(new ConnectConnectionService(), ID));
		// The message is built directly and handed to process with ExportOrderIOService; its state
		// turns SUCCESSFUL once the reconnected connection has sent it.
		IntegrationMessage sent = new DefaultIntegrationMessage("integConn2", "integConnTest", "ConsoleOutbound", "nobody", "ConsoleInbound");
		sent.setBodyElements(Collections.<IAgentObject> singletonList(new Order("integConn2", "Sent", "Production")));
		IntegrationHelper.getIntegrationHandler(true).process(sent, new ExportOrderIOService());
		await("the message to be sent", 15000, () -> sent.getIntegrationMessageState() == RSPCommunicationMessageState.SUCCESSFUL);
	}

	@Test
	public void unknownConnectionIsRefused() throws Exception {
		// Each of the four services refuses an id no connection has.
		for (AbstractService service : new AbstractService[] { new ConnectConnectionService(), new DisconnectConnectionService(),
				new ResetConnectionService(), new ClearConnectionQueueService() })
			assertEquals(service.getClass().getSimpleName(), ServiceResult.ERROR, run(service, "integNoSuchConnection"));
		// The refused calls leave no connection with that id behind.
		assertTrue(connection("integNoSuchConnection") == null);
	}

	@Test
	public void refusalTextIsTheFormattedMessage() throws Exception {
		// rsp.connection.404 from RSPMessages and from ConnectionMessages
		for (AbstractService service : new AbstractService[] { new ConnectConnectionService(), new ClearConnectionQueueService() }) {
			// For each service the error text must contain the id but neither the raw key prefix
			// "rsp.connection" nor "Warning", which shows the key was resolved and formatted.
			Object argument = service.getArgumentInstance();
			argument.getClass().getField("connectionId").set(argument, "integNoSuchConnection");
			String text = ServiceClient.error(service, (com.weltavex.core.base.service.ServiceArgument) argument);
			assertTrue(text, text.contains("integNoSuchConnection") && !text.contains("rsp.connection") && !text.contains("Warning"));
		}
	}
}
