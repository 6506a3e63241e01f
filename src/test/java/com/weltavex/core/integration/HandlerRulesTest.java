/*
 * Checks refusals by the integration handler and by connection construction, each ending in a
 * ConnectionException whose text is examined. refusal hands a message to the handler's process,
 * with an ExportOrderIOService as the sender service, and returns the exception text. It fails the
 * test if the message is accepted instead. wrongConnectionDefinitionsAreRefused builds five faulty
 * connection definitions and expects each refusal message to contain a distinguishing fragment.
 */
package com.weltavex.core.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weltavex.core.communication.base.RSPCommunicationMessageState;
import com.weltavex.core.communication.i18n.ConnectionException;
import com.weltavex.core.integration.model.DefaultIntegrationMessage;
import com.weltavex.core.integration.model.IntegrationMessage;
import com.weltavex.core.integration.service.ExportOrderIOService;
import com.weltavex.test.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;

/** What the IntegrationHandler refuses to send, and the connection definitions that are refused. */
public class HandlerRulesTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	private static String refusal(IntegrationMessage message) {
		try {
			IntegrationHelper.getIntegrationHandler(true).process(message, new ExportOrderIOService());
			// fail throws an AssertionError, but the compiler still needs the return after it.
			fail("sent " + message);
			return null;
		} catch (ConnectionException e) {
			return e.getMessage();
		}
	}

	@Test
	public void messagesWithoutMessageOrConnectionAreRefused() {
		assertEquals("The given IntegrationMessage object is null!", refusal(null));

		// No connection with the id integNoConnection is configured, so the handler finds no
		// connector for it.
		IntegrationMessage lost = new DefaultIntegrationMessage("integLost", "integRulesTest", "integNoConnection", "x", "y");
		assertEquals("Message (integLost) can't be sent because its connector (integNoConnection) was not found", refusal(lost));
		// A refused message is also marked FATAL_ERROR, not only thrown back to the caller.
		assertEquals(RSPCommunicationMessageState.FATAL_ERROR, lost.getIntegrationMessageState());
	}

	@Test
	public void wrongConnectionDefinitionsAreRefused() throws Exception {
		String converter = "<IOConverter class=\"com.weltavex.core.integration.converter.xml.XmlModelConverter\"/>";
		String acceptor = "<IOAcceptor class=\"com.weltavex.core.integration.transport.file.FileDirectoryAcceptor\"/>";
		String folders = "<Parameter name=\"inboundDirectoryPath\" value=\"${rsp.rootPath}/data/inbound\"/>"
				+ "<Parameter name=\"archiveDirectoryPath\" value=\"${rsp.rootPath}/data/archive\"/>";
		// Each row holds the inbound attribute, the converter and acceptor elements, the
		// parameters, and the fragment expected in the error. In order, the faults are an empty
		// inbound, an empty converter class, neither acceptor nor connector, a readType of
		// "lines", and an inbound folder that does not exist.
		String[][] wrong = { { "inbound=\"\"", converter + acceptor, folders + "<Parameter name=\"readType\" value=\"string\"/>", "'inbound'" },
				{ "inbound=\"i\"", "<IOConverter class=\"\"/>" + acceptor, folders + "<Parameter name=\"readType\" value=\"string\"/>", "IOConverter" },
				{ "inbound=\"i\"", converter, "", "at least an IOAcceptor or an IOConnector" },
				{ "inbound=\"i\"", converter + acceptor, folders + "<Parameter name=\"readType\" value=\"lines\"/>", "'readType'" },
				{ "inbound=\"i\"", converter + acceptor, "<Parameter name=\"readType\" value=\"string\"/>"
						+ "<Parameter name=\"inboundDirectoryPath\" value=\"${rsp.rootPath}/data/integNoFolder\"/>", "does not exist" } };
		for (String[] definition : wrong) {
			try {
				// Every definition shares the id integWrong and the outbound integWrongOut; only
				// the varying parts come from the row.
				IntegrationSupport.newConnection("<Connection id=\"integWrong\" name=\"integWrong\" " + definition[0] + " outbound=\"integWrongOut\">"
						+ definition[1] + "<Parameters>" + definition[2] + "</Parameters></Connection>");
				fail("accepted " + definition[3]);
			} catch (ConnectionException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(definition[3]));
			}
		}
	}
}
