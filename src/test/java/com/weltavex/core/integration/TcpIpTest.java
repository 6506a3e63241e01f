/*
 * Checks TCP transport using connections built in the test rather than taken from configuration.
 * connection writes the shared XML of a connection around a converter and a single acceptor or
 * connector. freePort and client give an acceptor a port, and a client that retries until the
 * acceptor listens on it. The tests send two orders from a connector to a plain ServerSocket, and
 * receive orders into a Collector both from separate client sockets and from lines on one open
 * socket. They also expect three bad parameter sets to be refused. Each test disconnects its
 * connection and unregisters its collector in finally.
 */
package com.weltavex.core.integration;

import static com.weltavex.core.integration.IntegrationSupport.newConnection;
import static com.weltavex.test.ServiceClient.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.communication.base.RSPCommunicationMessageState;
import com.weltavex.core.communication.i18n.ConnectionException;
import com.weltavex.core.integration.IntegrationSupport.Collector;
import com.weltavex.core.integration.model.DefaultIntegrationMessage;
import com.weltavex.core.integration.model.IntegrationMessage;
import com.weltavex.core.integration.query.IntegrationMessageInboundQuery;
import com.weltavex.test.TestServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A TcpIpConnector sends to a listener of this test, a TcpIpAcceptor receives an XML order from
 * a client of this test. The connections are defined here: their ports are picked free.
 */
public class TcpIpTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	/**
	 * The inbound and outbound ids derive from the connection id: integTcpOut gives integTcpOutIn
	 * and integTcpOutOut. Every connection built here sets formatXml and separateElements to
	 * false.
	 */
	private static String connection(String id, String component, String parameters) {
		return "<Connection id=\"" + id + "\" name=\"" + id + "\" inbound=\"" + id + "In\" outbound=\"" + id + "Out\">"
				+ "<IOConverter class=\"com.weltavex.core.integration.converter.xml.XmlModelConverter\"/>" + component
				+ "<Parameters><Parameter name=\"formatXml\" value=\"false\"/><Parameter name=\"separateElements\" value=\"false\"/>"
				+ parameters + "</Parameters></Connection>";
	}

	/** A port that was free a moment ago, for an acceptor to listen on. */
	private static int freePort() throws Exception {
		// Port 0 lets the system pick a free port, and closing the socket on return releases that
		// port for the acceptor to bind.
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	/** A client socket on the port, once the acceptor listens there. */
	private static Socket client(int port) throws Exception {
		// Gives the acceptor up to 10000 ms to start listening, sleeping 50 ms after each refused
		// connect.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try {
				return new Socket("localhost", port);
			} catch (java.net.ConnectException notYetListening) {
				// After the deadline, the last ConnectException is rethrown instead of retrying
				// forever.
				if (System.currentTimeMillis() > end)
					throw notYetListening;
				Thread.sleep(50);
			}
		}
	}

	/** A connection whose TcpIpAcceptor listens on localhost at the port, for the receiver key. */
	private static IntegrationConnection acceptor(String id, String receiverKey, int port) throws Exception {
		// receiverKey chooses the registered service that gets the accepted messages; each test
		// registers its collector under the same key.
		return newConnection(connection(id, "<IOAcceptor class=\"com.weltavex.core.integration.transport.tcpip.TcpIpAcceptor\"/>",
				"<Parameter name=\"receiverKey\" value=\"" + receiverKey + "\"/><Parameter name=\"localInputAddress\" value=\"localhost\"/>"
						+ "<Parameter name=\"localInputPort\" value=\"" + port + "\"/><Parameter name=\"retry\" value=\"100\"/>"));
	}

	@Test
	public void connectorSendsToAListener() throws Exception {
		// The listener on a system-chosen port is the remote end the connector writes to;
		// try-with-resources closes it when the test ends.
		try (ServerSocket listener = new ServerSocket(0)) {
			IntegrationConnection connection = newConnection(connection("integTcpOut",
					"<IOConnector class=\"com.weltavex.core.integration.transport.tcpip.TcpIpConnector\"/>",
					"<Parameter name=\"remoteInputAddress\" value=\"localhost\"/><Parameter name=\"remoteInputPort\" value=\""
							+ listener.getLocalPort() + "\"/><Parameter name=\"retry\" value=\"100\"/>"));
			connection.connect();
			try {
				List<IAgentObject> body = new ArrayList<IAgentObject>();
				body.add(new Order("integTcp1", "TCP order 1", "Production"));
				body.add(new Order("integTcp2", "TCP order 2", "Production"));
				IntegrationMessage message = new DefaultIntegrationMessage("integTcpMsg", "integTcpTest", "integTcpOut", "remote", "integTcpIn");
				message.setBodyElements(body);
				// The message is handed over before the listener accepts; the incoming TCP
				// connection waits in the listener's backlog until the accept below.
				connection.process(message);

				// Bounds both the wait for a connection and each read to 10000 ms, so a missing
				// send fails the test instead of hanging it.
				listener.setSoTimeout(10000);
				try (Socket socket = listener.accept()) {
					socket.setSoTimeout(10000);
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
					StringBuilder text = new StringBuilder();
					// Reads line by line until the closing </Model> tag has arrived, since the XML
					// may span several lines.
					while (text.indexOf("</Model>") < 0)
						text.append(in.readLine());
					// Both orders must arrive in one model, with the first directly after the
					// <Model> tag.
					assertTrue(text.toString(), text.indexOf("<Model><Order Id=\"integTcp1\"") > 0 && text.indexOf("<Order Id=\"integTcp2\"") > 0);
				}
				// The message's state is set apart from the socket write, so it is polled after
				// the bytes have been read.
				await("the message to be done", 15000, () -> message.getIntegrationMessageState() == RSPCommunicationMessageState.SUCCESSFUL);
			} finally {
				connection.disconnect();
			}
		}
	}

	@Test
	public void acceptorReceivesAnOrderFromAClient() throws Exception {
		int port = freePort();
		IntegrationConnection connection = acceptor("integTcpIn", "integTcp", port);
		// The collector key integTcp matches the acceptor's receiverKey.
		Collector collector = new Collector("integTcp");
		connection.connect();
		try {
			for (String id : new String[] { "integTcpIn1", "integTcpIn2" }) {
				// Each order goes on its own socket, and the socket is closed after the write;
				// each one is expected to yield its own message.
				try (OutputStream out = client(port).getOutputStream()) {
					out.write(("<Order Id=\"" + id + "\" Name=\"TCP in\" Type=\"Production\" Date=\"2020-01-08T08:00:00.000+01:00\"/>")
							.getBytes(StandardCharsets.UTF_8));
				}
			}
			await("both orders", 15000, () -> collector.messages.size() == 2);
			assertEquals("integTcpIn1", collector.messages.get(0).getBodyElements().get(0).getId());
			assertEquals("integTcpIn2", collector.messages.get(1).getBodyElements().get(0).getId());
			// The received message is also archived, so the inbound query lists it.
			assertTrue(new IntegrationMessageInboundQuery().doQuery().contains(collector.messages.get(0)));
		} finally {
			collector.unregister();
			connection.disconnect();
		}
	}

	/** Mend TcpIpAcceptor: lines written on a socket kept open, as TcpIpConnector writes them, are two messages. */
	@Test
	public void acceptorReceivesEachLineOfAnOpenSocket() throws Exception {
		int port = freePort();
		IntegrationConnection connection = acceptor("integTcpLines", "integTcpLines", port);
		Collector collector = new Collector("integTcpLines");
		connection.connect();
		try (Socket client = client(port)) {
			StringBuilder lines = new StringBuilder();
			for (String id : new String[] { "integTcpLine1", "integTcpLine2" })
				lines.append("<Order Id=\"" + id + "\" Name=\"TCP line\" Type=\"Production\" Date=\"2020-01-08T08:00:00.000+01:00\"/>\n");
			// Both orders go out in one write, each followed by a newline, and the socket stays
			// open while the test waits.
			client.getOutputStream().write(lines.toString().getBytes(StandardCharsets.UTF_8));
			client.getOutputStream().flush();
			await("both lines while the socket is open", 15000, () -> collector.messages.size() == 2);
			assertEquals("integTcpLine1", collector.messages.get(0).getBodyElements().get(0).getId());
			assertEquals("integTcpLine2", collector.messages.get(1).getBodyElements().get(0).getId());
			// The second message holds only one order, so the two lines were not merged into one
			// message.
			assertEquals(1, collector.messages.get(1).getBodyElements().size());
		} finally {
			collector.unregister();
			connection.disconnect();
		}
	}

	@Test
	public void wrongSocketParametersAreRefused() throws Exception {
		// Each entry holds a component and its parameters, separated by '|': a non-numeric
		// localInputPort, a non-numeric retry, and a connector with no remoteInputPort.
		String[] wrong = {
				"<IOAcceptor class=\"com.weltavex.core.integration.transport.tcpip.TcpIpAcceptor\"/>|<Parameter name=\"localInputPort\" value=\"port\"/>",
				"<IOAcceptor class=\"com.weltavex.core.integration.transport.tcpip.TcpIpAcceptor\"/>|<Parameter name=\"localInputPort\" value=\"1\"/><Parameter name=\"retry\" value=\"soon\"/>",
				"<IOConnector class=\"com.weltavex.core.integration.transport.tcpip.TcpIpConnector\"/>|<Parameter name=\"remoteInputAddress\" value=\"localhost\"/>" };
		for (String definition : wrong) {
			String[] parts = definition.split("\\|");
			try {
				newConnection(connection("integTcpWrong", parts[0], parts[1]));
				fail("accepted " + parts[1]);
			} catch (ConnectionException e) {
				// All three must be refused with a message containing "invalid value".
				assertTrue(e.getMessage(), e.getMessage().contains("invalid value"));
			}
		}
	}
}
