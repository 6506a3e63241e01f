/*
 * Converts between an IntegrationMessage carrying exactly one agent object and the XML of that
 * object alone, with no collection root. format serialises the single body element. parse reads a
 * String or byte array, converts its root element to one agent object and addresses the message to
 * that object's class name.
 */
package com.weltavex.core.integration.converter.xml;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.integration.components.AbstractIOConverter;
import com.weltavex.core.integration.i18n.IntegrationException;
import com.weltavex.core.integration.model.DefaultIntegrationMessage;
import com.weltavex.core.integration.model.IntegrationMessage;
import com.weltavex.core.xmlio.XMLImport;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * XmlObjectConverter is for bidirectional conversion between agent object of type {@link IAgentObject} into Xml document based formatted Object..<br>
 * 
 */
public class XmlObjectConverter extends AbstractIOConverter {

	
    /**
     * {@inheritDoc}
     */
    @Override
    public Object format(IntegrationMessage integrationMessage) {
        List<IAgentObject> bodyElements = integrationMessage.getBodyElements();
        
        // Both an empty body and one with two or more elements are rejected, since the output
        // holds exactly one root element.
        if (bodyElements.size() != 1) {
            throw new IntegrationException("The XmlObjectConverter can only handle a single AgentObject in the body list per message!",
                            "rsp.connection.integration.xmlconv.obj.toomany");
        }

        IAgentObject element = bodyElements.get(0);
        // asXML on the element gives its markup without an XML declaration.
        return convertToElement(element).asXML();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IntegrationMessage parse(Object object) {
        Document xmlDoc = null;
        
        try {
            // Only String and byte[] inputs are accepted; any other type, including null, ends in
            // the IntegrationException below, which wraps the cause.
            if (object instanceof String) {
                xmlDoc = XMLImport.parseXmlString((String) object);
            }
            else if (object instanceof byte[]) {
                InputStream byteStream = new ByteArrayInputStream((byte[]) object);
                xmlDoc = XMLImport.parseXMLStream(byteStream, false, null);
            }
            else {
                throw new RuntimeException("Transmission object has unknown class type: " + object.getClass());
            }
        }
        catch (Exception e) {
            String message = "Could not parse object because of underlying exception";
            throw new IntegrationException(message, "rsp.connection.integration.msg", "msg", message, e);
        }

        Element root = xmlDoc.getRootElement();
        // The root must itself be an agent object, because unlike XmlModelConverter there is no
        // collection handling here.
        IAgentObject bodyElement = convertToAgentObject(root);

        // Same id scheme as XmlModelConverter: the connection id followed directly by a unique id.
        String id = new StringBuilder().append(connection.getId()).append(RSPContainerHelper.getUniqueId()).toString();
        String sourceAgentName = connection.getUri();
        String sourceTransporterId = connection.getOutbound();
        // The receiver is always the simple name of the parsed object's class; no receiver key is
        // consulted and no connection parameters are copied onto the message.
        String receiverAgentName = bodyElement.getClass().getSimpleName();
        String receiverTransporterId = connection.getInbound();

        IntegrationMessage integrationMessage =
                        new DefaultIntegrationMessage(id, sourceAgentName, sourceTransporterId, receiverAgentName, receiverTransporterId);
        integrationMessage.getBodyElements().add(bodyElement);

        return integrationMessage;
    }

    /**
     * Converts the {@link IAgentObject} into its DOM-{@link Element}
     * representation.
     * 
     * @param element
     *            The agent object
     * @return The element representation
     */
    protected Element convertToElement(IAgentObject element) {
        // Subclasses can override this and convertToAgentObject to change how the single object is
        // mapped.
        return element.toDom();
    }

    /**
     * Converts the {@link Element} into its agent representation.
     * 
     * @param element
     *            The element
     * @return The agent representation
     */
    protected IAgentObject convertToAgentObject(Element element) {
        return XMLImport.convertToAgentObject(element);
    }

}
