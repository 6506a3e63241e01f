package com.weltavex.core.integration;

import static com.weltavex.core.integration.IntegrationSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.service.Service;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.communication.base.RSPCommunicationMessageState;
import com.weltavex.core.communication.base.RSPConnectionMode;
import com.weltavex.core.communication.query.AgentToConnectionNavigator;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.core.integration.model.IntegrationMessage;
import com.weltavex.core.integration.query.IntegrationMessageOutboundQuery;
import com.weltavex.core.integration.service.ExportOrderIOService;
import com.weltavex.core.integration.service.ExportWorkflowIOService;
import com.weltavex.test.TestServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Servers in child JVMs, started at once: J49 with the connection FileTransfer of their copy of
 * IntegrationConfig.xml set to a FileConnector, a ConsoleConnector or a TcpIpConnector to a listener
 * of this test, and J54 with rsp.integration.mode=simulation.
 */
public class ChildServerTest {

	private static final int			BASE		= Integer.getInteger("rsp.test.portBase", 40499);

	private static final List<Child>	children	= new ArrayList<Child>();

	private static ServerSocket			listener;

	private static Child				file, console, tcp, simulation;

	/** A server in a child JVM and what it printed. */
	static class Child {

		final int				port;

		final File				root;

		final Process			process;

		final StringBuffer	output	= new StringBuffer();

		Child(int port, Properties overrides, String connector, String parameters) throws Exception {
			this.port = port;
			Properties properties = TestServer.ports(port);
			properties.putAll(overrides);
			root = TestServer.copyRoot(properties);
			if (connector != null) {
				Path config = new File(root, "config/IntegrationConfig.xml").toPath();
				String text = new String(Files.readAllBytes(config), StandardCharsets.UTF_8)
						.replace("com.weltavex.core.integration.transport.file.FileDirectoryConnector", connector)
						.replace("<Parameter name=\"irisSchedularDashBoardService\" value=\"off\"/>",
								"<Parameter name=\"irisSchedularDashBoardService\" value=\"off\"/>" + parameters);
				Files.write(config, text.getBytes(StandardCharsets.UTF_8));
			}
			process = TestServer.startChild(root);
			Thread drain = new Thread(() -> {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
					for (String line = in.readLine(); line != null; line = in.readLine())
						output.append(line).append('\n');
				} catch (Exception e) {
					// the child ended
				}
			});
			drain.setDaemon(true);
			drain.start();
			children.add(this);
		}

		Certificate admin() throws Exception {
			await("the child server on " + port, () -> output.indexOf("\nRUNNING\n") >= 0 || !process.isAlive());
			assertTrue(output.toString(), process.isAlive());
			return RSPRemoteHelper.authenticate("admin", "admin", "localhost", port);
		}

		/** Runs the export over RMI and returns the outbound message it left in the archive. */
		IntegrationMessage export(Service service, String sender) throws Exception {
			Certificate certificate = admin();
			ServiceResult result = RSPRemoteHelper.doService(service, service.getArgumentInstance(), "localhost", port, certificate);
			assertEquals(result.getText(), ServiceResult.SUCCESS, result.getStatus());
			IntegrationMessage[] sent = new IntegrationMessage[1];
			await(sender + " to be sent", () -> {
				for (IntegrationMessage m : RSPRemoteHelper.doQuery(new IntegrationMessageOutboundQuery(), "localhost", port, certificate))
					if (sender.equals(m.getSenderId()) && m.getIntegrationMessageState() == RSPCommunicationMessageState.SUCCESSFUL)
						sent[0] = m;
				return sent[0] != null;
			});
			return sent[0];
		}
	}

	@BeforeClass
	public static void startChildren() throws Exception {
		listener = new ServerSocket(0);
		Properties none = new Properties();
		file = new Child(BASE + 100, none, "com.weltavex.core.integration.transport.file.FileConnector",
				"<Parameter name=\"outboundFilename\" value=\"${rsp.rootPath}/data/outbound/export.xml\"/>");
		console = new Child(BASE + 200, none, "com.weltavex.core.integration.transport.console.ConsoleConnector", "");
		tcp = new Child(BASE + 300, none, "com.weltavex.core.integration.transport.tcpip.TcpIpConnector",
				"<Parameter name=\"remoteInputAddress\" value=\"localhost\"/><Parameter name=\"remoteInputPort\" value=\""
						+ listener.getLocalPort() + "\"/>");
		Properties simulated = new Properties();
		simulated.setProperty("rsp.integration.mode", "simulation");
		simulation = new Child(BASE + 400, simulated, null, null);
	}

	@AfterClass
	public static void stopChildren() throws Exception {
		for (Child child : children) {
			child.process.destroyForcibly();
			child.process.waitFor();
		}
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
		assertTrue(workflows, workflows.contains("<Workflow Id=\"order2\"") && !workflows.contains("<Order "));
	}

	@Test
	public void exportThroughConsoleConnectorIsLogged() throws Exception {
		console.export(new ExportOrderIOService(), "ExportOrderIOService");
		console.export(new ExportWorkflowIOService(), "ExportWorkflowIOService");
		await("the export in the log", () -> console.output.indexOf("<Workflow Id=\"order2\"") > 0);
		assertTrue(console.output.indexOf("<Order Id=\"order1\"") > 0);
	}

	@Test
	public void exportThroughTcpIpConnectorReachesTheListener() throws Exception {
		tcp.export(new ExportOrderIOService(), "ExportOrderIOService");
		listener.setSoTimeout(10000);
		try (Socket socket = listener.accept()) {
			socket.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			StringBuilder text = new StringBuilder();
			while (text.indexOf("</Model>") < 0)
				text.append(in.readLine()).append('\n');
			assertTrue(text.toString(), text.indexOf("<Order Id=\"order1\"") > 0);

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
		for (RSPConnection connection : RSPRemoteHelper.doQuery(new MultiSelectorQuery<RSPConnection>(new AgentToConnectionNavigator()),
				"localhost", simulation.port, certificate))
			assertEquals(connection.getId(), RSPConnectionMode.SIMULATION, connection.getMode());

		File dropped = IntegrationSupport.drop(new File(simulation.root, "data/inbound/integ-simulated.xml"),
				"<Model><Order Id=\"integSim1\" Name=\"Simulated\" Type=\"Production\" Date=\"2020-01-08T08:00:00.000+01:00\"/></Model>");
		IntegrationMessage sent = simulation.export(new ExportOrderIOService(), "ExportOrderIOService");
		await("the simulated send in the log", () -> simulation.output.indexOf("Sent message " + sent.getId()) > 0);
		assertFalse(new File(simulation.root, "data/outbound/" + sent.getId() + ".xml").exists());
		Thread.sleep(1500);
		assertTrue("the simulated acceptor reads no file", dropped.exists());
		assertFalse(new File(simulation.root, "data/archive/integ-simulated.xml").exists());
	}
}
