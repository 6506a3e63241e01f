/*
 * Exercises the archive of integration messages. Inbound messages are fed straight to the handler,
 * an outbound one is sent through the console connections, and the inbound and outbound queries
 * list what was kept. RemoveArchivedIntegrationMessagesService removes one message by id from the
 * side chosen by isInbound. ClearIntegrationMessagesService empties the sides chosen by its flags.
 * The steps build on each other: each removal and clear acts on what the earlier steps of the same
 * test archived.
 */
package com.weltavex.core.integration;

import static com.weltavex.test.ServiceClient.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.communication.base.RSPCommunicationMessageState;
import com.weltavex.core.integration.IntegrationSupport.Collector;
import com.weltavex.core.integration.model.DefaultIntegrationMessage;
import com.weltavex.core.integration.model.IntegrationMessage;
import com.weltavex.core.integration.query.IntegrationMessageInboundQuery;
import com.weltavex.core.integration.query.IntegrationMessageOutboundQuery;
import com.weltavex.core.integration.service.ClearIntegrationMessagesService;
import com.weltavex.core.integration.service.ExportOrderIOService;
import com.weltavex.core.integration.service.RemoveArchivedIntegrationMessagesService;
import com.weltavex.test.ServiceClient;
import com.weltavex.test.TestServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The archive of inbound and outbound messages, read by its queries and emptied by its services. */
public class MessageArchiveTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	/**
	 * Runs the query through the query handler as admin and renders each message as "id STATE",
	 * e.g. "integArchiveIn1 SUCCESSFUL", so the assertions check id and state together.
	 */
	private static List<String> ids(RSPQuery<IntegrationMessage> query) {
		List<String> ids = new ArrayList<String>();
		for (IntegrationMessage m : RSPContainerHelper.getQueryHandler(true).doQuery(query, ServiceClient.admin()))
			ids.add(m.getId() + " " + m.getIntegrationMessageState());
		return ids;
	}

	/**
	 * Builds a message carrying one Order named after the id and hands it to the handler as if it
	 * had arrived; the receiver argument decides which registered service gets it.
	 */
	private static IntegrationMessage inbound(String id, String receiver) {
		IntegrationMessage message = new DefaultIntegrationMessage(id, "integArchiveTest", "integOut", receiver, "integIn");
		message.setBodyElements(new ArrayList<IAgentObject>(Collections.singletonList(new Order(id + "Order", "Archived", "Production"))));
		IntegrationHelper.getIntegrationHandler(true).notify(message);
		return message;
	}

	@Test
	public void archiveIsListedClearedAndRemovedFrom() throws Exception {
		IntegrationHandler handler = IntegrationHelper.getIntegrationHandler(true);
		// Only the key integArchive has a receiver, so the first two messages are delivered and
		// the third finds nobody.
		Collector collector = new Collector("integArchive");
		try {
			inbound("integArchiveIn1", "integArchive");
			inbound("integArchiveIn2", "integArchive");
			IntegrationMessage unknown = inbound("integArchiveIn3", "integNobody");
			// A message with no registered receiver is kept with a state message explaining why,
			// and it later lists as FATAL_ERROR.
			assertTrue(unknown.getIntegrationMessageStateMsg(), unknown.getIntegrationMessageStateMsg().startsWith("No receiver is waiting"));
		} finally {
			collector.unregister();
		}
		// Sends one order through ConsoleOutbound; the sender id integArchiveTest is what the wait
		// below matches on.
		handler.process("integArchiveTest", "ConsoleOutbound", "nobody", "ConsoleInbound", new ExportOrderIOService(),
				Collections.<IAgentObject> singletonList(new Order("integArchiveOut", "Archived", "Production")));
		String[] out = new String[1];
		await("the outbound message", 15000, () -> {
			for (IntegrationMessage m : new IntegrationMessageOutboundQuery().doQuery())
				if ("integArchiveTest".equals(m.getSenderId()) && m.getIntegrationMessageState() == RSPCommunicationMessageState.SUCCESSFUL)
					out[0] = m.getId();
			return out[0] != null;
		});

		List<String> in = ids(new IntegrationMessageInboundQuery());
		assertTrue(in.toString(), in.contains("integArchiveIn1 SUCCESSFUL") && in.contains("integArchiveIn2 SUCCESSFUL")
				&& in.contains("integArchiveIn3 FATAL_ERROR"));

		RemoveArchivedIntegrationMessagesService remove = new RemoveArchivedIntegrationMessagesService();
		RemoveArchivedIntegrationMessagesService.Argument removeArgument = remove.getArgumentInstance();
		removeArgument.messageId = "integArchiveIn2";
		removeArgument.isInbound = true;
		ServiceClient.ok(remove, removeArgument);
		in = ids(new IntegrationMessageInboundQuery());
		// Only the removed id disappears; integArchiveIn1 is still listed.
		assertTrue(in.toString(), in.contains("integArchiveIn1 SUCCESSFUL") && !in.contains("integArchiveIn2 SUCCESSFUL"));
		// the id of an inbound message is not looked for among the outbound ones
		removeArgument.messageId = "integArchiveIn1";
		removeArgument.isInbound = false;
		ServiceClient.ok(remove, removeArgument);
		assertTrue(ids(new IntegrationMessageInboundQuery()).contains("integArchiveIn1 SUCCESSFUL"));
		// With isInbound still false, the id of the sent message is removed from the outbound
		// side.
		removeArgument.messageId = out[0];
		ServiceClient.ok(remove, removeArgument);
		assertTrue(!ids(new IntegrationMessageOutboundQuery()).contains(out[0] + " SUCCESSFUL"));

		ClearIntegrationMessagesService clear = new ClearIntegrationMessagesService();
		ClearIntegrationMessagesService.Argument clearArgument = clear.getArgumentInstance();
		clearArgument.clearInbound = true;
		// An extra outbound entry is archived directly, so clearing only the inbound side can be
		// shown to leave the outbound entries in place.
		handler.getArchivator().archiveOutbound(new DefaultIntegrationMessage("integArchiveOut2", "integArchiveTest", "x", "y", "z"));
		ServiceClient.ok(clear, clearArgument);
		// clearInbound alone empties the inbound list, while clearOutbound is still unset.
		assertEquals(0, ids(new IntegrationMessageInboundQuery()).size());
		assertTrue(ids(new IntegrationMessageOutboundQuery()).toString().contains("integArchiveOut2 "));
		// The flags are swapped, so this call empties only the outbound side.
		clearArgument.clearInbound = false;
		clearArgument.clearOutbound = true;
		ServiceClient.ok(clear, clearArgument);
		assertEquals(0, ids(new IntegrationMessageOutboundQuery()).size());
	}
}
