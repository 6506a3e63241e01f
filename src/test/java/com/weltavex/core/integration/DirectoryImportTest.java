/*
 * Starts its own server in a child JVM, loads a script through ImportModelService without clearing
 * the model, and runs ImportOrderIOService once. The tests then drop files into that server's
 * inbound folders and wait until the orders they name exist as planned orders with workflows of
 * the same id, and until the files are moved to an archive folder. Each check is a remote query
 * with the child's admin certificate, polled by await for up to 15 s. The CSV test also reads the
 * inbound integration message to see how a bad line is reported.
 */
package com.weltavex.core.integration;

import static com.weltavex.core.integration.IntegrationSupport.drop;
import static com.weltavex.test.ServiceClient.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.service.ImportModelService;
import com.weltavex.core.communication.base.RSPCommunicationMessageState;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.core.integration.IntegrationSupport.ChildServer;
import com.weltavex.core.integration.model.IntegrationMessage;
import com.weltavex.core.integration.query.IntegrationMessageInboundQuery;
import com.weltavex.core.integration.service.ImportOrderIOService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Files dropped into the inbound folders of the connections CsvImport (CsvConverter) and
 * FileTransfer (XmlModelConverter) become orders that ImportOrderIOService adds and plans. The
 * service plans every unplanned order of the model, so this runs in a server of its own.
 */
public class DirectoryImportTest {

	private static ChildServer	server;

	@BeforeClass
	public static void startServer() throws Exception {
		// BASE+500 keeps this child clear of ChildServerTest's ports; the null arguments start it
		// without extra properties or a changed connector.
		server = new ChildServer(Integer.getInteger("rsp.test.portBase", 40499) + 500, null, null, null);
		// a script the imported orders name: one hour on one of the machines
		File model = new File(server.root, "data/integ-script.xml");
		// The script has one task of one hour and quantity 1 on machine1 or machine2, planned
		// forward; both test files name it as integImport.
		Files.write(model.toPath(), ("<Model><Script Id=\"integImport\" Name=\"Import\" Type=\"Production\" TimeOrdering=\"Series\">"
				+ "<Objectives Id=\"objectives\" Name=\"Objectives\" Type=\"Objectives\">"
				+ "<Parameter Id=\"direction\" Name=\"Direction\" Formula=\"SetStringParameter\" Argument=\"forward\"/></Objectives>"
				+ "<Task Id=\"work\" Name=\"Work\" Type=\"Use\">"
				+ "<Parameter Id=\"resourceId\" Name=\"Resource\" Formula=\"SetStringParameter\" Argument=\"machine1,machine2\"/>"
				+ "<Objectives Id=\"objectives\" Name=\"Objectives\" Type=\"Objectives\">"
				+ "<Parameter Id=\"quantity\" Name=\"Quantity\" Formula=\"SetFloatParameter\" Argument=\"1\"/>"
				+ "<Parameter Id=\"duration\" Name=\"Duration\" Formula=\"SetDurationParameter\" Argument=\"PT1H\"/>"
				+ "</Objectives></Task></Script></Model>").getBytes(StandardCharsets.UTF_8));
		ImportModelService modelService = new ImportModelService();
		ImportModelService.Argument modelArgument = modelService.getArgumentInstance();
		modelArgument.path = model.getParent();
		modelArgument.fileName = model.getName();
		// With clearModel false the model the server already holds is kept and the script is added
		// to it.
		modelArgument.clearModel = false;
		server.ok(modelService, modelArgument);

		ImportOrderIOService importService = new ImportOrderIOService();
		server.ok(importService, importService.getArgumentInstance());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		if (server != null)
			server.destroy();
	}

	/**
	 * Fetches the order from the child by a fresh remote query on each call.
	 */
	private static Order order(String id) throws Exception {
		return RSPRemoteHelper.getQueryHandler("localhost", server.port).getOrderById(id, server.admin());
	}

	/**
	 * An order counts as planned only when its state is PLANNED and a workflow with the same id
	 * exists; any query failure is rethrown as an IllegalStateException.
	 */
	private static boolean planned(String id) {
		try {
			Order order = order(id);
			return order != null && order.getState() == PlanningState.PLANNED
					&& RSPRemoteHelper.getQueryHandler("localhost", server.port).getWorkflowById(id, server.admin()) != null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void csvLinesBecomePlannedOrdersAndBadLinesAreListed() throws Exception {
		// The .txt file is not an order file and must still exist afterwards, so only the CSV file
		// in that folder is read.
		File ignored = drop(new File(server.root, "data/csv/inbound/integ-notes.txt"), "not an order file\n");
		// The header names the columns; script_sp selects the script and md_note_sp becomes the
		// management data parameter "note". The last line has only two fields and is the bad line.
		File file = drop(new File(server.root, "data/csv/inbound/integ-orders.csv"), "name,type,id,script_sp,md_note_sp\n"
				+ "CSV order 1,Production,integCsv1,integImport,first\n"
				+ "CSV order 2,Production,integCsv2,integImport,second\n"
				+ "only,two\n");
		await("the CSV orders to be planned", 15000, () -> planned("integCsv1") && planned("integCsv2"));
		// The md_note_sp value "first" reads back as the note of the first order.
		assertEquals("first", order("integCsv1").getManagementData().getParameterBy("note").getValueAsString());

		File archived = new File(server.root, "data/csv/archive/integ-orders.csv");
		await("the CSV file to be archived", 15000, () -> archived.exists());
		// The CSV file is moved to data/csv/archive rather than copied.
		assertFalse(file.exists());
		assertTrue("a file of another extension stays", ignored.exists());

		IntegrationMessage message = null;
		// The inbound message built from this CSV is picked as the one with two body elements, the
		// first being integCsv1.
		for (IntegrationMessage m : RSPRemoteHelper.doQuery(new IntegrationMessageInboundQuery(), "localhost", server.port, server.admin()))
			if (m.getBodyElements().size() == 2 && "integCsv1".equals(m.getBodyElements().get(0).getId()))
				message = m;
		assertNotNull(message);
		// The two good lines are imported, but the bad one puts the message in WARNING, with its
		// number 3 listed in the errors parameter.
		assertEquals(RSPCommunicationMessageState.WARNING, message.getIntegrationMessageState());
		assertEquals("Bad lines in stream: 3,", message.getParameterBy("errors"));
	}

	@Test
	public void xmlFileBecomesPlannedOrders() throws Exception {
		// Each order names the script through its "script" parameter and has its own date.
		File file = drop(new File(server.root, "data/inbound/integ-orders.xml"), "<Model>"
				+ "<Order Id=\"integXml1\" Name=\"XML order 1\" Type=\"Production\" Date=\"2020-01-08T08:00:00.000+01:00\">"
				+ "<Parameter Id=\"script\" Name=\"Script\" Type=\"String\" Value=\"integImport\"/></Order>"
				+ "<Order Id=\"integXml2\" Name=\"XML order 2\" Type=\"Production\" Date=\"2020-01-08T09:00:00.000+01:00\">"
				+ "<Parameter Id=\"script\" Name=\"Script\" Type=\"String\" Value=\"integImport\"/></Order>"
				+ "</Model>");
		await("the XML orders to be planned", 15000, () -> planned("integXml1") && planned("integXml2"));
		// The archive copy is awaited as well, and then the inbound file must be gone.
		await("the XML file to be archived", 15000, () -> new File(server.root, "data/archive/integ-orders.xml").exists());
		assertFalse(file.exists());
	}
}
