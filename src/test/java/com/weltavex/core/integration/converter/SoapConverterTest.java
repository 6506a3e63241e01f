/*
 * Runs SoapConverter in both directions without any connection. parse turns an envelope's header
 * into the message's id, timestamp, sender, receiver and a Priority parameter, and its body into
 * model objects. format writes a message back as an envelope. describe flattens a message into one
 * string, so a single assertEquals covers routing, priority and body. The round trip shows which
 * header entries survive formatting, and the second test shows which texts give null instead of a
 * message.
 */
package com.weltavex.core.integration.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.integration.converter.simplesoap.SoapConverter;
import com.weltavex.core.integration.model.IntegrationMessage;

import org.junit.Test;

/** SoapConverter reads an envelope into a message and writes a message as an envelope. */
public class SoapConverterTest {

	/**
	 * The header carries the routing entries plus Priority. The body holds an Order, a Resource
	 * and a Note, but the expected description lists only the first two, so the Note yields no
	 * element.
	 */
	private static final String	ENVELOPE	= "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:hns=\"urn:h\">"
			+ "<SOAP-ENV:Header><hns:ID>integSoap1</hns:ID><hns:Timestamp>2020-01-08T08:00:00.000+01:00</hns:Timestamp>"
			+ "<hns:From>legacy</hns:From><hns:FromTrans>legacyOut</hns:FromTrans><hns:To>Order</hns:To><hns:ToTrans>rspIn</hns:ToTrans>"
			+ "<hns:Priority>high</hns:Priority></SOAP-ENV:Header>"
			+ "<SOAP-ENV:Body><Order Id=\"integSoapOrder\" Name=\"SOAP order\" Type=\"Production\" Date=\"2020-01-08T08:00:00.000+01:00\"/>"
			+ "<Resource Id=\"integSoapRes\" Name=\"SOAP resource\" Type=\"Machine\"/><Note>dropped</Note></SOAP-ENV:Body></SOAP-ENV:Envelope>";

	/**
	 * Body elements are listed by simple class name and id in message order, so a change of order
	 * or type changes the string.
	 */
	private static String describe(IntegrationMessage m) {
		StringBuilder text = new StringBuilder(m.getId() + " " + m.getSenderId() + "/" + m.getSenderTransporterId() + " -> "
				+ m.getReceiverId() + "/" + m.getReceiverTransporterId() + " priority=" + m.getParameterBy("Priority"));
		for (IAgentObject element : m.getBodyElements())
			text.append(" ").append(element.getClass().getSimpleName()).append(":").append(element.getId());
		return text.toString();
	}

	@Test
	public void envelopeIsParsedAndFormattedBack() throws Exception {
		SoapConverter converter = new SoapConverter();
		IntegrationMessage message = converter.parse(ENVELOPE);
		String expected = "integSoap1 legacy/legacyOut -> Order/rspIn priority=high Order:integSoapOrder Resource:integSoapRes";
		assertEquals(expected, describe(message));
		// The timestamp is compared as the instant parsed by the ISO 8601 format, not as text.
		assertEquals(ISO8601FormatFactory.getInstance().getDateFormat().parse("2020-01-08T08:00:00.000+01:00"), message.getTimestamp());
		assertTrue(message.getBodyElements().get(0) instanceof Order && message.getBodyElements().get(1) instanceof Resource);

		String formatted = converter.format(message);
		// Only text fragments are checked, so the exact layout of the formatted envelope is left
		// open.
		assertTrue(formatted, formatted.contains("<SOAP-ENV:Envelope") && formatted.contains("<hns:ID>integSoap1</hns:ID>"));
		// Parsing the formatted text again must give the same description except Priority, which
		// describe now prints as null.
		IntegrationMessage again = converter.parse(formatted);
		// only the routing entries of the header are written
		assertEquals(expected.replace("priority=high", "priority=null"), describe(again));
		// The timestamp survives the round trip as the same instant.
		assertEquals(message.getTimestamp(), again.getTimestamp());
	}

	@Test
	public void textThatIsNoEnvelopeGivesNoMessage() {
		SoapConverter converter = new SoapConverter();
		// An envelope with no header and an empty body, and text that is not XML at all, both give
		// null rather than a message.
		assertNull(converter.parse("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body/></SOAP-ENV:Envelope>"));
		assertNull(converter.parse("no xml"));
	}
}
