/*
 * Converts between Simple SOAP text and IntegrationMessage objects in both directions, leaving the
 * DOM work to SimpleSoapFactory. parse reads the header entries ID, Timestamp, From, FromTrans, To
 * and ToTrans into the message's addressing fields and copies the body's agent objects into its
 * body list. format writes the same six header entries from a message and serialises the envelope
 * as pretty-printed XML; neither method throws, both log the exception and return what they have.
 */
package com.weltavex.core.integration.converter.simplesoap;

import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.integration.components.AbstractIOConverter;
import com.weltavex.core.integration.model.DefaultIntegrationMessage;
import com.weltavex.core.integration.model.IntegrationMessage;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * Import and export RSP SOAP message format.
 * 
 */

public class SoapConverter extends AbstractIOConverter {

    /**
     * {@inheritDoc}
     */
    @Override
    public IntegrationMessage parse(Object object) {
        // Stays null unless the header was read and the timestamp parsed, so a failure at or
        // before that point makes parse return null, while a later failure returns the message as
        // built so far.
        DefaultIntegrationMessage integrationMessage = null;
        try {
            SAXReader reader = new SAXReader();
            // These three features stop the reader from resolving external general or parameter
            // entities and from loading an external DTD while it reads the string.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The input must be a String; any other type fails the cast and, like malformed XML,
            // ends in the catch below with a null result.
            Document document = reader.read(new StringReader((String) object));
            Element envelopeElement = document.getRootElement();
            SoapEnvelope soapEnvelope = SimpleSoapFactory.getSoapEnvelope(envelopeElement);

            SoapHeader soapHeader = soapEnvelope.getHeader();

            String id = soapHeader.getParameters().get(SoapConstants.ID);
            String timestamp = soapHeader.getParameters().get(SoapConstants.TIMESTAMP);
            // The Timestamp header must be present and readable by the ISO 8601 format for the
            // message to be built at all.
            long timestampLong = ISO8601FormatFactory.getInstance().getDateFormat().parse(timestamp);
            String fromAddress = soapHeader.getParameters().get(SoapConstants.FROM);
            String fromTrans = soapHeader.getParameters().get(SoapConstants.FROM_TRANS);
            String toAddress = soapHeader.getParameters().get(SoapConstants.TO);
            String toTrans = soapHeader.getParameters().get(SoapConstants.TO_TRANS);

            integrationMessage =
                    new DefaultIntegrationMessage(timestampLong, id, fromAddress, fromTrans, toAddress, toTrans);

            // All header entries, including the six already read, are also carried over as message
            // parameters.
            integrationMessage.setParameters(soapHeader.getParameters());

            SoapBody soapBody = soapEnvelope.getBody();
            List<IAgentObject> bodyEntries = soapBody.getEntries();
            List<IAgentObject> bodyElements = integrationMessage.getBodyElements();
            // Only children that SimpleSoapFactory recognised as Order, Resource, Script or
            // Workflow reach here; other body children were dropped while the envelope was built.
            for (IAgentObject bodyEntry : bodyEntries) {
                bodyElements.add(bodyEntry);
            }
        }
        catch (IllegalArgumentException e) {
            logger.error(e, e);
        }
        catch (Exception e) {
            logger.error(e, e);
        }
        return integrationMessage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String format(IntegrationMessage integrationMessage) {
        try {
            SoapEnvelope soapEnvelope = new SoapEnvelope();

            SoapHeader soapHeader = soapEnvelope.getHeader();
            String id = integrationMessage.getId();
            long timestamp = integrationMessage.getTimestamp();
            // The long timestamp becomes the ISO 8601 string that parse reads back from the same
            // header entry.
            String timestampString = ISO8601FormatFactory.getInstance().getDateFormat().format(timestamp);
            String fromAddress = integrationMessage.getSenderId();
            String fromTrans = integrationMessage.getSenderTransporterId();
            String toAddress = integrationMessage.getReceiverId();
            String toTrans = integrationMessage.getReceiverTransporterId();

            soapHeader.getParameters().put(SoapConstants.ID, id);
            soapHeader.getParameters().put(SoapConstants.TIMESTAMP, timestampString);
            soapHeader.getParameters().put(SoapConstants.FROM, fromAddress);
            soapHeader.getParameters().put(SoapConstants.FROM_TRANS, fromTrans);
            soapHeader.getParameters().put(SoapConstants.TO, toAddress);
            soapHeader.getParameters().put(SoapConstants.TO_TRANS, toTrans);

            SoapBody soapBody = soapEnvelope.getBody();
            List<Object> bodyEntries = soapBody.getEntries();
            List<IAgentObject> bodyElements = integrationMessage.getBodyElements();
            for (IAgentObject bodyElement : bodyElements) {
                bodyEntries.add(bodyElement);
            }
            Element envelopeElement = SimpleSoapFactory.toDom(soapEnvelope);
            DocumentFactory factory = DocumentFactory.getInstance();
            Document document = factory.createDocument();
            document.setRootElement(envelopeElement);
            document.setXMLEncoding(SoapConstants.ISO_8859_1);
            OutputFormat format = OutputFormat.createPrettyPrint();
            StringWriter stringWriter = new StringWriter();
            XMLWriter xmlWriter = new XMLWriter(stringWriter, format);
            xmlWriter.write(document);
            String outputMessage = null;
            outputMessage = stringWriter.toString();
            return outputMessage;
        }
        catch (Exception e) {
            logger.error(e, e);
        }
        // Reached only after an exception, so callers get null instead of an error.
        return null;
    }

}
