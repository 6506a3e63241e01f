/*
 * Configures CsvConverter and XmlModelConverter through connections built from XML text, then
 * checks what they produce and which parameter sets they refuse. Each converter gets a connection
 * by configure before parse or format is called. The helpers connection, parameter and refused
 * build the connection text and assert a ConnectionException for bad settings. The CSV tests feed
 * a header row and data rows and check the body elements, receiver and message state of the parsed
 * message. The XML test formats a two-order message and then a message with mixed types.
 */
package com.weltavex.core.integration.converter;

import static com.weltavex.core.integration.IntegrationSupport.newConnection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.parameter.DateParameter;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.IntegerParameter;
import com.weltavex.core.communication.base.RSPCommunicationMessageState;
import com.weltavex.core.communication.i18n.ConnectionException;
import com.weltavex.core.integration.IntegrationConnection;
import com.weltavex.core.integration.converter.csv.CsvConverter;
import com.weltavex.core.integration.converter.xml.XmlModelConverter;
import com.weltavex.core.integration.model.DefaultIntegrationMessage;
import com.weltavex.core.integration.model.IntegrationMessage;
import com.weltavex.test.TestServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the CSV and XML model converters, configured by the parameters of a connection. */
public class ConverterRulesTest {

	/**
	 * Starts the test server once for the class, before the first test runs.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	/**
	 * Wraps the converter class name and the parameter elements into one Connection element with
	 * fixed ids and a console connector, and hands the text to newConnection; every call uses the
	 * id integRules.
	 */
	private static IntegrationConnection connection(String converter, String parameters) throws Exception {
		return newConnection("<Connection id=\"integRules\" name=\"integRules\" inbound=\"integRulesIn\" outbound=\"integRulesOut\">"
				+ "<IOConverter class=\"" + converter + "\"/>"
				+ "<IOConnector class=\"com.weltavex.core.integration.transport.console.ConsoleConnector\"/>"
				+ "<Parameters>" + parameters + "</Parameters></Connection>");
	}

	private static String parameter(String name, String value) {
		return "<Parameter name=\"" + name + "\" value=\"" + value + "\"/>";
	}

	/**
	 * Passes only if building the connection throws a ConnectionException whose message contains
	 * expected. The AssertionError from fail is not a ConnectionException, so the catch does not
	 * swallow it.
	 */
	private static void refused(String converter, String parameters, String expected) throws Exception {
		try {
			connection(converter, parameters);
			fail("accepted " + parameters);
		} catch (ConnectionException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(expected));
		}
	}

	@Test
	public void csvColumnsFillResourcesAndOrders() throws Exception {
		// The receiverKey value integRules comes back as the message's receiver id below.
		String csvParameters = parameter("delimiter", ";") + parameter("receiverKey", "integRules") + parameter("dateFormat", "yyyy-MM-dd");
		CsvConverter converter = new CsvConverter();
		converter.configure(connection(CsvConverter.class.getName(), csvParameters));
		// As the assertions show, column prefixes choose the group: md_ goes to management data,
		// gd_ to graphics data and bd_ to bounds. Suffixes choose the type: _fp gives a float, _ip
		// an integer and _dp a date. The third data row has seven in an integer column, so that
		// row alone is dropped.
		IntegrationMessage message = converter.parse("name;type;id;element_type;md_owner_sp;gd_color_sp;bd_limit_fp;weight_ip;since_dp\n"
				+ "Press;Machine;integPress;Resource;shop;red;2.5;7;2020-01-08\n"
				+ "Job;Production;integJob;;office;;;3;\n"
				+ "Bad;Production;integBad;;;;;seven;\n");
		List<IAgentObject> body = message.getBodyElements();
		// Two of the three data rows survive, in their input order.
		assertEquals(2, body.size());
		Resource press = (Resource) body.get(0);
		assertEquals("integPress", press.getId());
		assertEquals("shop", press.getManagementData().getParameterBy("owner").getValueAsString());
		assertEquals("red", press.getGraphicsData().getParameterBy("color").getValueAsString());
		assertEquals(2.5, ((FloatParameter) press.getBounds().getParameterBy("limit")).getValue(), 0);
		assertEquals(Integer.valueOf(7), ((IntegerParameter) press.getParameterBy("weight")).getValue());
		assertTrue(press.getParameterBy("since") instanceof DateParameter);
		// The row with an empty element_type is read as an Order.
		Order job = (Order) body.get(1);
		assertEquals("office", job.getManagementData().getParameterBy("owner").getValueAsString());
		assertEquals("integRules", message.getReceiverId());
		// A dropped row sets the message state to WARNING and is listed under ERRORS. Rows count
		// from one after the header, so the Bad row is 3, and each number is followed by a comma.
		assertEquals(RSPCommunicationMessageState.WARNING, message.getIntegrationMessageState());
		assertEquals("Bad lines in stream: 3,", message.getParameterBy(CsvConverter.ERRORS));

		// A missing delimiter, or a dateFormat pattern that cannot be used, makes building the
		// connection fail, and the message names the parameter in quotes.
		refused(CsvConverter.class.getName(), parameter("receiverKey", "integRules") + parameter("dateFormat", "yyyy-MM-dd"), "'delimiter'");
		refused(CsvConverter.class.getName(), parameter("delimiter", ";") + parameter("receiverKey", "integRules") + parameter("dateFormat", "nonsense"),
				"'dateFormat'");
	}

	@Test
	public void csvBadLineLeavesTheOthers() throws Exception {
		CsvConverter converter = new CsvConverter();
		converter.configure(connection(CsvConverter.class.getName(), parameter("delimiter", ";") + parameter("receiverKey", "integRules")
				+ parameter("dateFormat", "yyyy-MM-dd")));
		// line 2 has an unknown state, line 3 a value in a column without a parameter name
		IntegrationMessage message = converter.parse("name;type;id;order_state;_sp\n"
				+ "One;Production;integState1;PLANNED;\n"
				+ "Nope;Production;integState2;NOPE;\n"
				+ "Short;Production;integState3;CREATED;x\n"
				+ "Two;Production;integState4;CREATED;\n");
		List<IAgentObject> body = message.getBodyElements();
		// Rows 2 and 3 are dropped while rows 1 and 4 keep their order.
		assertEquals(2, body.size());
		assertEquals("integState1", body.get(0).getId());
		// The order_state text PLANNED becomes PlanningState.PLANNED on the order.
		assertEquals(PlanningState.PLANNED, ((Order) body.get(0)).getState());
		assertEquals("integState4", body.get(1).getId());
		assertEquals(RSPCommunicationMessageState.WARNING, message.getIntegrationMessageState());
		assertEquals("Bad lines in stream: 2,3,", message.getParameterBy(CsvConverter.ERRORS));
	}

	@Test
	public void xmlLayoutFollowsItsParameters() throws Exception {
		List<IAgentObject> body = new ArrayList<IAgentObject>();
		body.add(new Order("integRules1", "One", "Production"));
		body.add(new Order("integRules2", "Two", "Production"));
		// The message is built directly rather than parsed, with a body of two Orders of the same
		// type.
		IntegrationMessage message = new DefaultIntegrationMessage("integRulesMsg", "a", "b", "c", "d");
		message.setBodyElements(body);

		// separateElements works without formatXml
		XmlModelConverter converter = new XmlModelConverter();
		converter.configure(connection(XmlModelConverter.class.getName(), parameter("separateElements", "true")));
		// format returns an Object, which is cast to String here; with separateElements each
		// element goes on its own line, so two orders give two lines.
		String[] lines = ((String) converter.format(message)).split("\n");
		assertEquals(2, lines.length);
		assertTrue(lines[0], lines[0].startsWith("<Order Id=\"integRules1\""));

		// formatXml and separateElements set together are refused, and an empty separateElements
		// value is refused by name even when formatXml is off.
		refused(XmlModelConverter.class.getName(), parameter("formatXml", "true") + parameter("separateElements", "true"), "in conflict");
		refused(XmlModelConverter.class.getName(), parameter("formatXml", "false") + parameter("separateElements", ""), "'separateElements'");

		// without a receiver key the types must agree
		body.add(new Resource("integRules3", "Three", "Machine"));
		// The converter was configured without receiverKey, so a Resource beside two Orders makes
		// format fail with a message naming Resource.
		try {
			converter.format(message);
			fail("mixed types accepted");
		} catch (ConnectionException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Resource"));
		}
	}
}
