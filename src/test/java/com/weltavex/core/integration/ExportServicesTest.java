/*
 * Checks, against the shared test server, that the order export and the workflow export each leave
 * an outbound message whose XML file lands in data/outbound. startServer imports one order and one
 * workflow, both with id integExport1, so each export has known content. export records the
 * outbound message ids already present, runs the service, polls for a new successful message from
 * that sender, and reads its file by message id. The test then compares the number of exported
 * elements with the size of the server's maps.
 */
package com.weltavex.core.integration;

import static com.weltavex.test.ServiceClient.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.service.Service;
import com.weltavex.core.communication.base.RSPCommunicationMessageState;
import com.weltavex.core.integration.model.IntegrationMessage;
import com.weltavex.core.integration.query.IntegrationMessageOutboundQuery;
import com.weltavex.core.integration.service.ExportOrderIOService;
import com.weltavex.core.integration.service.ExportWorkflowIOService;
import com.weltavex.test.ServiceClient;
import com.weltavex.test.TestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * In the shared server: ExportOrderIOService and ExportWorkflowIOService write the order and the
 * workflow map through the connection FileTransfer (FileDirectoryConnector) into data/outbound. The
 * other connectors are taken by ChildServerTest.
 */
public class ExportServicesTest {

	/**
	 * Server root returned by TestServer.start; export builds the data/outbound path from it.
	 */
	private static File	root;

	@BeforeClass
	public static void startServer() throws Exception {
		root = TestServer.start();
		ServiceClient.importModel("<Order Id=\"integExport1\" Name=\"Export\" Type=\"Production\" Date=\"2020-01-09T08:00:00.000+01:00\"/>"
				+ "<Workflow Id=\"integExport1\" Name=\"Export\" Type=\"Production\" TimeOrdering=\"Series\" Date=\"2020-01-09T08:00:00.000+01:00\">"
				+ "<Task Id=\"work\" Name=\"Work\" Type=\"Use\" Resource=\"machine2\" Quantity=\"1\" Start=\"2020-01-09T08:00:00.000+01:00\" Duration=\"PT1H\"/>"
				+ "</Workflow>");
	}

	/** Runs the export and returns the text of the file it wrote. */
	static String export(Service service, String sender) throws Exception {
		// Ids already in the outbound archive before the run, so a message left by an earlier
		// export from the same sender is not mistaken for this one.
		Set<String> before = new HashSet<String>();
		for (IntegrationMessage m : new IntegrationMessageOutboundQuery().doQuery())
			before.add(m.getId());
		ServiceClient.ok(service, service.getArgumentInstance());
		IntegrationMessage[] sent = new IntegrationMessage[1];
		// Polls for up to 15000 ms, and the last matching message in the query result wins; the
		// lambda writes through a one-element array because a captured local must be effectively
		// final.
		await(sender + " to be sent", 15000, () -> {
			for (IntegrationMessage m : new IntegrationMessageOutboundQuery().doQuery())
				if (!before.contains(m.getId()) && sender.equals(m.getSenderId())
						&& m.getIntegrationMessageState() == RSPCommunicationMessageState.SUCCESSFUL)
					sent[0] = m;
			return sent[0] != null;
		});
		assertEquals("FileOutboundTransfer", sent[0].getSenderTransporterId());
		// The file is named after the message id plus .xml, so this path only resolves for the
		// message found above.
		return new String(Files.readAllBytes(new File(root, "data/outbound/" + sent[0].getId() + ".xml").toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void ordersAndWorkflowsAreWrittenToTheOutboundFolder() throws Exception {
		String orders = export(new ExportOrderIOService(), "ExportOrderIOService");
		assertTrue(orders, orders.contains("<Order Id=\"integExport1\""));
		// Splitting on "<Order " yields one more piece than there are occurrences: two orders give
		// three pieces and a count of 2, which must equal the order map size.
		assertEquals(RSPContainerHelper.getOrderMap(true).getSize(), orders.split("<Order ").length - 1);

		String workflows = export(new ExportWorkflowIOService(), "ExportWorkflowIOService");
		assertTrue(workflows, workflows.contains("<Workflow Id=\"integExport1\""));
		assertEquals(RSPContainerHelper.getWorkflowMap(true).getSize(), workflows.split("<Workflow ").length - 1);
		// The workflow export must not carry any orders with it.
		assertTrue(workflows, !workflows.contains("<Order "));
	}
}
