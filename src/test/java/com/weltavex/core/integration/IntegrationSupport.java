package com.weltavex.core.integration;

import static com.weltavex.test.ServiceClient.await;
import static org.junit.Assert.assertEquals;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.service.Service;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.communication.base.RSPCommunicationMessageState;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.core.integration.model.IntegrationMessage;
import com.weltavex.core.integration.query.IntegrationMessageOutboundQuery;
import com.weltavex.core.integration.service.AbstractIOService;
import com.weltavex.test.ServiceClient;
import com.weltavex.test.TestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dom4j.Element;

/**
 * Helpers of the integration tests: files dropped the way a mover does, connections built from XML,
 * an IOService that keeps what it receives, and servers in child JVMs.
 */
public class IntegrationSupport {

	public static RSPConnection connection(String id) {
		return RSPContainerHelper.getConnectionHandler(true).getConnection(id);
	}

	/** Writes the text under a temporary name next to the file, then moves it in place. */
	public static File drop(File file, String text) throws Exception {
		File part = new File(file.getParentFile(), file.getName() + ".part");
		Files.write(part.toPath(), text.getBytes(StandardCharsets.UTF_8));
		Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		return file;
	}

	/** A connection of this test, defined like one of IntegrationConfig.xml, told to the IntegrationHandler. */
	public static IntegrationConnection newConnection(String xml) throws Exception {
		Element element = ServiceClient.xml(xml);
		IntegrationConnection connection = new IntegrationConnection(element.attributeValue("id"), element.attributeValue("name"),
				IntegrationConstants.INTEGRATION_COM_OBJ_TYPE, element);
		connection.setMessageListener(IntegrationHelper.getIntegrationHandler(true));
		return connection;
	}

	/** Keeps the messages sent to its receiver key; registered on creation. */
	public static class Collector extends AbstractIOService {

		private static final long					serialVersionUID	= 1L;

		public final List<IntegrationMessage>	messages			= new CopyOnWriteArrayList<IntegrationMessage>();

		private final String						key;

		public Collector(String key) {
			this.key = key;
			register();
		}

		@Override
		public void notify(IntegrationMessage msg) {
			messages.add(msg);
		}

		@Override
		public void register() {
			IntegrationHelper.getIntegrationHandler(true).register(key, this);
		}

		@Override
		public void unregister() {
			IntegrationHelper.getIntegrationHandler(true).unregister(key, this);
		}
	}

	/**
	 * A server in a child JVM on the ports from port on, waited for at the first admin(). With a
	 * connector class, the connection FileTransfer of its copy of IntegrationConfig.xml uses that
	 * connector and the extra parameters.
	 */
	public static class ChildServer extends com.weltavex.test.ChildServer {

		public final int				port;

		public final File				root;

		public ChildServer(int port, Properties overrides, String connector, String parameters) throws Exception {
			this(port, root(port, overrides, connector, parameters));
		}

		private ChildServer(int port, File root) throws Exception {
			super(TestServer.startChild(root));
			this.port = port;
			this.root = root;
		}

		private static File root(int port, Properties overrides, String connector, String parameters) throws Exception {
			Properties properties = TestServer.ports(port);
			if (overrides != null)
				properties.putAll(overrides);
			File root = TestServer.copyRoot(properties);
			if (connector != null) {
				Path config = new File(root, "config/IntegrationConfig.xml").toPath();
				String text = new String(Files.readAllBytes(config), StandardCharsets.UTF_8)
						.replace("com.weltavex.core.integration.transport.file.FileDirectoryConnector", connector)
						.replace("<Parameter name=\"irisSchedularDashBoardService\" value=\"off\"/>",
								"<Parameter name=\"irisSchedularDashBoardService\" value=\"off\"/>" + parameters);
				Files.write(config, text.getBytes(StandardCharsets.UTF_8));
			}
			return root;
		}

		private Certificate			certificate;

		/** Waits for the server and returns a certificate of admin/admin. */
		public synchronized Certificate admin() throws Exception {
			if (certificate == null) {
				awaitRunning();
				certificate = RSPRemoteHelper.authenticate("admin", "admin", "localhost", port);
			}
			return certificate;
		}

		/** Runs the service over RMI and asserts that it succeeded. */
		public void ok(Service service, ServiceArgument argument) throws Exception {
			ServiceResult result = RSPRemoteHelper.doService(service, argument, "localhost", port, admin());
			assertEquals(result.getText(), ServiceResult.SUCCESS, result.getStatus());
		}

		/** Runs the export over RMI and returns the outbound message it left in the archive. */
		public IntegrationMessage export(Service service, String sender) throws Exception {
			ok(service, service.getArgumentInstance());
			Certificate certificate = admin();
			IntegrationMessage[] sent = new IntegrationMessage[1];
			await(sender + " to be sent", 15000, () -> {
				for (IntegrationMessage m : RSPRemoteHelper.doQuery(new IntegrationMessageOutboundQuery(), "localhost", port, certificate))
					if (sender.equals(m.getSenderId()) && m.getIntegrationMessageState() == RSPCommunicationMessageState.SUCCESSFUL)
						sent[0] = m;
				return sent[0] != null;
			});
			return sent[0];
		}
	}
}
