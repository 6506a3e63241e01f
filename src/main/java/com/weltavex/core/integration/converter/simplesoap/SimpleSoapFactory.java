package com.weltavex.core.integration.converter.simplesoap;

import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.Workflow;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Namespace;

/**
 * A factory to generate the Java Object presentation of a Simply SOAP message from its DOM Element. It also generates such a DOM Element from a
 * component. <br>
 */
public class SimpleSoapFactory {

    /**
     * Generates a SOAP Envelope from the DOM element.
     * 
     * @param envelope The root
     * @return SoapEnvelope
     */
    public static SoapEnvelope getSoapEnvelope(Element envelope) {
        // Header and Body are looked up by qualified name in the SOAP envelope namespace. If
        // either is missing or sits in another namespace, the lookup gives null and the helper
        // below throws a NullPointerException.
        SoapEnvelope soapEnvelope = new SoapEnvelope();
        DocumentFactory factory = DocumentFactory.getInstance();
        Namespace namespace = factory.createNamespace(SoapConstants.SOAP_NS, SoapConstants.SOAP_URI);
        Element headerElement = envelope.element(factory.createQName(SoapConstants.HEADER, namespace));
        SoapHeader soapHeader = getSoapHeader(headerElement);
        Element bodyElement = envelope.element(factory.createQName(SoapConstants.BODY, namespace));
        SoapBody soapBody = getSoapBody(bodyElement);
        soapEnvelope.setBody(soapBody);
        soapEnvelope.setHeader(soapHeader);
        return soapEnvelope;
    }

    /**
     * Generates the header object from the header element.
     * 
     * @param headerElement The header element
     * @return SoapHeader
     */
    public static SoapHeader getSoapHeader(Element headerElement) {
        SoapHeader soapHeader = new SoapHeader();
        // Each direct child becomes one parameter keyed by its local name, whatever its namespace.
        // If a name is repeated, the last value wins.
        List<Element> children = headerElement.elements();
        Map<String, String> parameters = soapHeader.getParameters();
        for (Element child : children) {
            parameters.put(child.getName(), child.getText());
        }
        return soapHeader;
    }

    /**
     * Generates the body object from the body element.
     * 
     * @param bodyElement The body element
     * @return SoapBody
     */
    public static SoapBody getSoapBody(Element bodyElement) {
        SoapBody soapBody = new SoapBody();
        List<Element> children = bodyElement.elements();
        List<IAgentObject> bodyEntries = soapBody.getEntries();
        // Only children named Order, Resource, Script or Workflow are read, matched
        // case-sensitively. Any other body child is dropped without notice.
        for (Element childElement : children) {
            String name = childElement.getName();
            if (name.equals("Order"))
                bodyEntries.add(new Order(childElement));
            else if (name.equals("Resource"))
                bodyEntries.add(new Resource(childElement));
            else if (name.equals("Script"))
                bodyEntries.add(new Script(childElement));
            else if (name.equals("Workflow"))
                bodyEntries.add(new Workflow(childElement));
        }
        return soapBody;
    }

    /**
     * Constructs a body element from the given body.
     * 
     * @param body The body
     * @return Element
     */
    public static Element toDom(SoapBody body) {
        DocumentFactory factory = DocumentFactory.getInstance();
        Namespace namespace = factory.createNamespace(SoapConstants.SOAP_NS, SoapConstants.SOAP_URI);
        Element bodyElement = factory.createElement(factory.createQName(SoapConstants.BODY, namespace));
        List<Object> entries = body.getEntries();
        for (Object object : entries) {
            // Entries that are not agent objects are skipped and do not appear in the output.
            if (object instanceof IAgentObject) {
                bodyElement.add(((IAgentObject) object).toDom());
            }
        }
        return bodyElement;
    }

    /**
     * Constructs a header element from the given header.
     * 
     * @param header The header
     * @return Element
     */
    public static Element toDom(SoapHeader header) {
        DocumentFactory factory = DocumentFactory.getInstance();
        Namespace namespace = factory.createNamespace(SoapConstants.SOAP_NS, SoapConstants.SOAP_URI);
        Element headerElement = factory.createElement(factory.createQName(SoapConstants.HEADER, namespace));
        Map<String, String> parameters = header.getParameters();
        // Header entries are written in the iteration order of the parameter map.
        Set<String> names = header.getParameters().keySet();
        for (String name : names) {
            String value = parameters.get(name);
            // Each header entry is written in the header entry namespace. getSoapHeader reads
            // entries back by local name only, so the round trip keeps the keys.
            Namespace headerEntryNS =
                    factory.createNamespace(SoapConstants.HEADER_ENTRY_NS, SoapConstants.HEADER_ENTRY_URI);
            Element nameElement = factory.createElement(factory.createQName(name, headerEntryNS));
            nameElement.setText(value);
            headerElement.add(nameElement);
        }
        return headerElement;
    }

    /**
     * Constructs an envelope element from its component.
     * 
     * @param envelope The component
     * @return Element
     */
    public static Element toDom(SoapEnvelope envelope) {
        DocumentFactory factory = DocumentFactory.getInstance();
        Namespace namespace = factory.createNamespace(SoapConstants.SOAP_NS, SoapConstants.SOAP_URI);
        Element envelopeElement = factory.createElement(factory.createQName(SoapConstants.ENVELOPE, namespace));
        // The header entry namespace is declared once on the envelope, so the header children can
        // use its prefix.
        envelopeElement.add(factory.createNamespace(SoapConstants.HEADER_ENTRY_NS, SoapConstants.HEADER_ENTRY_URI));
        Element header = toDom(envelope.getHeader());
        // The header is added before the body, the order a SOAP envelope expects.
        envelopeElement.add(header);
        Element body = toDom(envelope.getBody());
        envelopeElement.add(body);
        return envelopeElement;
    }
}
