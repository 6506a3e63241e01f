/*
 * Starts four servers in child JVMs before any test, each on its own port above BASE, and checks
 * what each does with order and workflow exports. Three get a different connector class for their
 * FileTransfer connection: a file connector writing one outbound file, a console connector writing
 * to the child's output, and a TCP/IP connector sending to a ServerSocket of this test; the fourth
 * runs in simulation mode. Each test works on one child, reading its files, its output or the
 * socket. All children and the listener are stopped after the last test.
 */
package com.weltavex.core.integration;

import static com.weltavex.test.ServiceClient.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.communication.base.RSPConnectionMode;
import com.weltavex.core.communication.query.AgentToConnectionNavigator;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.core.integration.IntegrationSupport.ChildServer;
import com.weltavex.core.integration.model.IntegrationMessage;
import com.weltavex.core.integration.service.ExportOrderIOService;
import com.weltavex.core.integration.service.ExportWorkflowIOService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Servers in child JVMs, started at once: some with the connection FileTransfer of their copy of
 * IntegrationConfig.xml set to a FileConnector, a ConsoleConnector or a TcpIpConnector to a listener
 * of this test, and one with rsp.integration.mode=simulation.
 */
public class ChildServerTest {

	/**
	 * The port base comes from the system property rsp.test.portBase, 40499 if unset; these
	 * children use BASE+100 to BASE+400 and DirectoryImportTest uses BASE+500.
	 */
	private static final int			BASE		= Integer.getInteger("rsp.test.portBase", 40499);

	private static ServerSocket			listener;

	private static ChildServer			file, console, tcp, simulation;

	@BeforeClass
	public static void startChildren() throws Exception {
		// Port 0 lets the system pick a free port; the TCP child is configured with the port
		// actually bound.
		listener = new ServerSocket(0);
		// The outbound filename is fixed, so every export of this child goes to the same file.
		file = new ChildServer(BASE + 100, null, "com.weltavex.core.integration.transport.file.FileConnector",
				"<Parameter name=\"outboundFilename\" value=\"${rsp.rootPath}/data/outbound/export.xml\"/>");
		console = new ChildServer(BASE + 200, null, "com.weltavex.core.integration.transport.console.ConsoleConnector", "");
		tcp = new ChildServer(BASE + 300, null, "com.weltavex.core.integration.transport.tcpip.TcpIpConnector",
				"<Parameter name=\"remoteInputAddress\" value=\"localhost\"/><Parameter name=\"remoteInputPort\" value=\""
						+ listener.getLocalPort() + "\"/>");
		Properties simulated = new Properties();
		simulated.setProperty("rsp.integration.mode", "simulation");
		// This child keeps its connectors and differs only by the system property setting
		// simulation mode.
		simulation = new ChildServer(BASE + 400, simulated, null, null);
	}

	@AfterClass
	public static void stopChildren() throws Exception {
		// The null checks cover a startChildren that failed before every child existed.
		for (ChildServer child : new ChildServer[] { file, console, tcp, simulation })
			if (child != null)
				child.destroy();
		if (listener != null)
			listener.close();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void exportThroughFileConnectorOverwritesOneFile() throws Exception {
		File export = new File(file.root, "data/outbound/export.xml");
		file.export(new ExportOrderIOService(), "ExportOrderIOService");
		assertTrue(read(export).contains("<Order Id=\"order1\""));
		file.export(new ExportWorkflowIOService(), "ExportWorkflowIOService");
		String workflows = read(export);
		// After the second export the file holds workflows and no Order element, so the export
		// replaced the file's contents rather than appending.
		assertTrue(workflows, workflows.contains("<Workflow Id=\"order2\"") && !workflows.contains("<Order "));
	}

	@Test
	public void exportThroughConsoleConnectorIsLogged() throws Exception {
		console.export(new ExportOrderIOService(), "ExportOrderIOService");
		console.export(new ExportWorkflowIOService(), "ExportWorkflowIOService");
		// Console output arrives asynchronously, so the later workflow export is awaited for up to
		// 15 s before the earlier order export is checked.
		await("the export in the log", 15000, () -> console.getOutput().indexOf("<Workflow Id=\"order2\"") > 0);
		assertTrue(console.getOutput().indexOf("<Order Id=\"order1\"") > 0);
	}

	@Test
	public void exportThroughTcpIpConnectorReachesTheListener() throws Exception {
		tcp.export(new ExportOrderIOService(), "ExportOrderIOService");
		// Both accept and reads time out after 10 s, so a child that never connects fails the test
		// instead of blocking it.
		listener.setSoTimeout(10000);
		try (Socket socket = listener.accept()) {
			socket.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			StringBuilder text = new StringBuilder();
			// Lines are read until the closing Model tag appears, since one message spans several
			// lines.
			while (text.indexOf("</Model>") < 0)
				text.append(in.readLine()).append('\n');
			assertTrue(text.toString(), text.indexOf("<Order Id=\"order1\"") > 0);

			// The second message comes over the same accepted socket, so the connector keeps its
			// connection open between messages.
			tcp.export(new ExportWorkflowIOService(), "ExportWorkflowIOService");
			text.setLength(0);
			while (text.indexOf("</Model>") < 0)
				text.append(in.readLine()).append('\n');
			assertTrue(text.toString(), text.indexOf("<Workflow Id=\"order2\"") > 0);
		}
	}

	@Test
	public void simulationExchangesNothing() throws Exception {
		Certificate certificate = simulation.admin();
		// Every connection of the simulation child, queried remotely with its admin certificate,
		// must report mode SIMULATION.
		for (RSPConnection connection : RSPRemoteHelper.doQuery(new MultiSelectorQuery<RSPConnection>(new AgentToConnectionNavigator()),
				"localhost", simulation.port, certificate))
			assertEquals(connection.getId(), RSPConnectionMode.SIMULATION, connection.getMode());

		// A file dropped into the inbound folder shows whether the simulated side reads anything.
		File dropped = IntegrationSupport.drop(new File(simulation.root, "data/inbound/integ-simulated.xml"),
				"<Model><Order Id=\"integSim1\" Name=\"Simulated\" Type=\"Production\" Date=\"2020-01-08T08:00:00.000+01:00\"/></Model>");
		IntegrationMessage sent = simulation.export(new ExportOrderIOService(), "ExportOrderIOService");
		// The log line with the message id shows the send happened, although no outbound file with
		// that id is written.
		await("the simulated send in the log", 15000, () -> simulation.getOutput().indexOf("Sent message " + sent.getId()) > 0);
		assertFalse(new File(simulation.root, "data/outbound/" + sent.getId() + ".xml").exists());
		// The 1.5 s pause gives an acceptor time to pick up the dropped file; it must still be in
		// place and not archived.
		Thread.sleep(1500);
		assertTrue("the simulated acceptor reads no file", dropped.exists());
		assertFalse(new File(simulation.root, "data/archive/integ-simulated.xml").exists());
	}
}
