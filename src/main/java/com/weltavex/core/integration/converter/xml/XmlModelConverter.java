/*
 * Converts between IntegrationMessage objects and XML holding one agent object or a collection of
 * them. configure reads four connection parameters into fields that later calls depend on, so it
 * must run before format or parse: receiverKey sets the receiver of parsed messages, validateType
 * makes both directions reject bodies mixing classes, and formatXml and separateElements choose
 * the output layout. format turns each body element into a DOM element and either joins them line
 * by line or wraps them in a Model root. parse accepts a String or byte array and builds a message
 * whose receiver is receiverKey or the first element's class name.
 */
package com.weltavex.core.integration.converter.xml;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Model;
import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.communication.i18n.ConnectionMessages;
import com.weltavex.core.i18n.RSPMessages;
import com.weltavex.core.integration.components.AbstractIOConverter;
import com.weltavex.core.integration.i18n.IntegrationException;
import com.weltavex.core.integration.model.DefaultIntegrationMessage;
import com.weltavex.core.integration.model.IntegrationMessage;
import com.weltavex.core.integration.service.DashboardEventService;
import com.weltavex.core.xmlio.DomHelper;
import com.weltavex.core.xmlio.XMLFormat;
import com.weltavex.core.xmlio.XMLImport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * Import and export XML Model format.
 * 
 */
@SuppressWarnings("unchecked")
public class XmlModelConverter extends AbstractIOConverter {

    /**
     * Parameter for the receiver key. If set, it is used as receiver of parsed messages instead of the type of the
     * parsed objects.
     */
    public static final String RECEIVER_KEY         = "receiverKey";

    /**
     * Parameter for enabling the validation that all body elements have the type of the first one.
     */
    public static final String VALIDATE_TYPE_KEY    =   "validateType";

    /**
     * Parameter for enabling the XML output formatting.
     */
    public static final String FORMAT_XML_KEY       =   "formatXml";

    /**
     * Parameter for enabling output elements as separate elements.
     */    
    public static final String SEPARATE_ELEMENTS_KEY    =   "separateElements";

    /**
     * True when every body element must have exactly the class of the first; classes are compared
     * with !=, so a subclass counts as a different type.
     */
    private boolean             validateType;

    private boolean             formatXml;
    
    /**
     * When true, format returns bare elements one per line with no enclosing Model root; it cannot
     * be combined with formatXml.
     */
    private boolean             separateElements;

    /**
     * Null when the parameter is absent or empty; otherwise it overrides the class-derived
     * receiver name in parse.
     */
    private String           	receiverKey;

    /**
     * {@inheritDoc}
     */
    @Override
    public void configure(RSPConnection connection) {
        super.configure(connection);

        Map<String, String> parameters = connection.getParameters();
        // if the receiver key is not set, warn and force type validation!
        receiverKey = parameters.get(RECEIVER_KEY);
        // An empty receiverKey is treated like an absent one and set to null, because parse tests
        // only for null; without a receiver key validation is forced on and the validateType
        // parameter is not read at all.
        if (receiverKey == null || receiverKey.isEmpty()) {
            logger.warn("No receiver key is defined! Type validation forced!");
            receiverKey = null;
            validateType = true;
        }
        else {
            String validateTypeString = parameters.get(VALIDATE_TYPE_KEY);
            // validate type
            if (validateTypeString == null) {
                // An absent flag defaults to false with a warning, while a present but empty value
                // is rejected; the same three-way rule is applied to all three boolean parameters.
                validateType = false;
                ConnectionMessages.warnUnsetParameter(XmlModelConverter.class, VALIDATE_TYPE_KEY, Boolean.FALSE.toString());
            }
            else if (validateTypeString.isEmpty()) {
                throw ConnectionMessages.throwInvalidParameter(XmlModelConverter.class, VALIDATE_TYPE_KEY, validateTypeString);
            }
            else {
                // Boolean.parseBoolean yields true only for true in any letter case, so a value
                // such as yes or 1 quietly means false.
                validateType = Boolean.parseBoolean(validateTypeString);
            }
        }
        
        // xml formatting
        String formatXmlString = parameters.get(FORMAT_XML_KEY);
        if (formatXmlString == null) {
            formatXml = false;
            ConnectionMessages.warnUnsetParameter(XmlModelConverter.class, FORMAT_XML_KEY, Boolean.FALSE.toString());
        }
        else if (formatXmlString.isEmpty()) {
            throw ConnectionMessages.throwInvalidParameter(XmlModelConverter.class, FORMAT_XML_KEY, formatXmlString);
        }
        else {
            formatXml = Boolean.parseBoolean(formatXmlString);
        }
        
        // export elements as separate elements from list
        String separateElementsString = parameters.get(SEPARATE_ELEMENTS_KEY);
        if (separateElementsString == null) {
            separateElements = false;
            ConnectionMessages.warnUnsetParameter(XmlModelConverter.class, SEPARATE_ELEMENTS_KEY, Boolean.FALSE.toString());
        }
        else if (separateElementsString.isEmpty()) {
            throw ConnectionMessages.throwInvalidParameter(XmlModelConverter.class, SEPARATE_ELEMENTS_KEY, separateElementsString);
        }
        else {
            separateElements = Boolean.parseBoolean(separateElementsString);
        }
        
        // check for conflicting parameters
        if (formatXml && separateElements) {
        	throw ConnectionMessages.throwConflictingParameters(XmlModelConverter.class, FORMAT_XML_KEY, SEPARATE_ELEMENTS_KEY);
        }
    }

    /**
     * Converts an {@link IntegrationMessage} object into an XML Document formatted String!
     */
    @Override
    public Object format(IntegrationMessage integrationMessage) {
		
        List<IAgentObject> bodyElements = integrationMessage.getBodyElements();
		
        // An empty body has nothing to write and no first class to validate against, so it is
        // rejected up front.
        if (bodyElements.isEmpty()) {
			String message = new StringBuilder("IntegrationMessage ").append(integrationMessage.getId())
							.append(" has an empty body list!").toString();
            IntegrationException myEx = new IntegrationException(message, "rsp.connection.integration.xmlconv.model.noelements");
            myEx.addProperty("messageId", integrationMessage.getId());
			throw myEx;
		}
		
        List<Element> elements = new ArrayList<Element>();
        // get the first element of the list as the type to check if validation is active
        Class<?> first = bodyElements.get(0).getClass();
		
        // convert every body element
        for (IAgentObject agentObject : bodyElements) {
            // check for type validation!
            if (validateType && first != agentObject.getClass()) {
				StringBuilder builder = 
								new StringBuilder("Validating of type is activated and first type is ")
								.append(first.getSimpleName())
								.append(" yet there is a ")
								.append(agentObject.getClass().getSimpleName())
								.append(" type on the IntegrationMessage ")
								.append(integrationMessage.getId());
                IntegrationException myEx =
                        new IntegrationException(builder.toString(),
                                "rsp.connection.integration.xmlconv.model.illegalType");
                myEx.addProperty("currentType", first.getSimpleName());
                myEx.addProperty("newType", agentObject.getClass().getSimpleName());
                myEx.addProperty("messageId", integrationMessage.getId());
                throw myEx;
			}
            
            // convert to DOM element
			elements.add(convertToElement(agentObject));
		}
        
        // Each element is serialised on its own without an XML declaration, e.g. two orders give
        // two lines each holding one element, with a trailing newline after the last.
        if (separateElements) {
        	// create a simple string containing all elements, one per line
        	StringBuilder sb = new StringBuilder();
            for (Element element : elements) {
				sb.append(element.asXML());
				sb.append("\n");
			}
            return sb.toString();
        }
        else {

        Document doc = DocumentFactory.getInstance().createDocument();
        Element rootElement = DocumentFactory.getInstance().createElement("Model");
        doc.setRootElement(rootElement);
		
        DomHelper.addTo(rootElement, elements);
        String xmlContent = null;
        // formatXml only has an effect on this path, which is why configure forbids it together
        // with separateElements.
        if (formatXml) {
			xmlContent = XMLFormat.formatDOMElement(doc);
        }
        else {
			xmlContent = doc.asXML();
		}
		return xmlContent;
		
	}
    }

    /**
     * Create an {@link IntegrationMessage} object from an XML document formatted Object!
     */
	@Override
    public IntegrationMessage parse(Object xmlObject) {
		
		Document xmlDoc = null;
        ByteArrayInputStream byteStream = null;
		try {
			// Only String and byte[] inputs are parsed; anything else, including null, whose
			// getClass call fails, ends as an IntegrationException wrapping the cause.
			if (xmlObject instanceof String) {
				xmlDoc = XMLImport.parseXmlString((String) xmlObject);
			}
			else if (xmlObject instanceof byte[]) {
				byteStream = new ByteArrayInputStream((byte[]) xmlObject);
				xmlDoc = XMLImport.parseXMLStream(byteStream, false, null);
			}
			else {
				throw new RuntimeException("Transmission object has unknown class type: "
								+ xmlObject.getClass());
			}
		}
		catch (Exception e) {
			String message = "Could not parse object because of underlying exception";
            throw new IntegrationException(message, "rsp.connection.integration.msg", "msg", message, e);
		}
        finally {
            // The byte stream is closed whether or not parsing succeeded, and a failing close is
            // ignored so it cannot replace the result or the parse error.
            if (byteStream != null) {
                try {
                    byteStream.close();
                }
                catch (IOException e) {}
                byteStream = null;
            }
        }

        Element root = xmlDoc.getRootElement();
		List<IAgentObject> bodyElements = new LinkedList<IAgentObject>();
		Class<? extends IAgentObject> firstBodyElementClass = null;
		// do we have a collection?
        if (!isAgentObject(root.getName())) {
            try {
                // While DashboardEventService reports its scheduler flag on, a root named Model
                // also replaces the container's model map with a single Model built from the
                // root's attributes in document order; failures here are only logged and parsing
                // goes on.
                if (DashboardEventService.isIrisSchedulerOn()) {
                    if (root.getName().equals("Model")) {
                        Map<String, String> attributeMap =
                                new LinkedHashMap<String, String>();
                        Iterator<Attribute> attribIter = root.attributeIterator();
                        ElementMap modelContainer = RSPContainerHelper.getModelMap(true);
                        while (attribIter.hasNext()) {
                            Attribute node = attribIter.next();
                            attributeMap.put(node.getName(), (String) node.getData());
                        }
                        Model irisModel = new Model("admin", attributeMap);
                        // Clearing first leaves the new Model as the only entry of the map.
                        modelContainer.clear();
                        modelContainer.addEntry(irisModel);
                    }
                }
            }
            catch (Exception e) {
                logger.info("Exception during ModelMap Creation due to :: " + e.getLocalizedMessage());
            }
			List<Element> bodyElementsList = root.elements();
			// A collection root without children cannot yield a message, so it is rejected.
			if (bodyElementsList.isEmpty()) {
				throw new IntegrationException("Message to parse has not elements nested in the root element!",
								"rsp.connection.integration.xmlconv.model.nonestedelements");
			}
			for (Element bodyElement : bodyElementsList) {
                IAgentObject agentObject = convertToAgentObject(bodyElement);
				// The first converted child fixes the reference class both for validation and for
				// the default receiver name.
				if (firstBodyElementClass == null) {
					firstBodyElementClass = agentObject.getClass();
				}

				if (validateType && firstBodyElementClass != agentObject.getClass()) {
                    logger.error(new StringBuilder("Invalid element with name: ").append(bodyElement.getName()).append("\n")
                                    .append(XMLFormat.formatDOMElement(bodyElement)).toString());
					StringBuilder builder = new StringBuilder(
							"Validating of type is activated and first type is ")
									.append(firstBodyElementClass.getSimpleName())
									.append(" yet there is a ")
									.append(agentObject.getClass().getSimpleName())
									.append(" type on the IntegrationMessage NEW");
					IntegrationException myEx = new IntegrationException(builder.toString(),
									"rsp.connection.integration.xmlconv.model.illegalType");
					myEx.addProperty("currentType", firstBodyElementClass
									.getSimpleName());
					myEx.addProperty("newType", agentObject.getClass().getSimpleName());
					// No message id exists yet at this point, so the placeholder NEW is reported
					// instead.
					myEx.addProperty("messageId", "NEW");
					throw myEx;
				}
				bodyElements.add(agentObject);
			}
		}
        else {
            // A root that is itself an agent object yields a one-element body, leaving type
            // validation nothing to compare.
            IAgentObject bodyElement = convertToAgentObject(root);
			firstBodyElementClass = bodyElement.getClass();
			bodyElements.add(bodyElement);
		}
		// The document's content is discarded once the agent objects are built, while root stays
		// referenced for the error log below.
		xmlDoc.clearContent();
		xmlDoc = null;
		if (receiverKey == null && firstBodyElementClass == null) {
            logger.error("Invalid transmission object:\n" + XMLFormat.formatDOMElement(root));
			throw RSPMessages.newRspMsgEx("No class could be determined from transmission Object!!!");
		}


		// The id is the connection id followed directly by a container-wide unique id, with no
		// separator.
		String id = new StringBuilder().append(connection.getId()).append(RSPContainerHelper.getUniqueId()).toString();
		String sourceAgentName = connection.getUri();
		String sourceTransporterId = connection.getOutbound();
		// receiverKey wins when set; otherwise the receiver is the simple name of the first body
		// class, e.g. a collection of Order objects is addressed to Order.
		String receiverAgentName = receiverKey != null ? receiverKey : firstBodyElementClass.getSimpleName();
		String receiverTransporterId = connection.getInbound();
		
		IntegrationMessage integrationMessage = new DefaultIntegrationMessage(id, sourceAgentName, sourceTransporterId, receiverAgentName, receiverTransporterId);
        // Every parsed message carries the connection's parameters.
        integrationMessage.setParameters(connection.getParameters());
		integrationMessage.setBodyElements(bodyElements);
		return integrationMessage;
	}
	
	/**
	 * Converts the {@link IAgentObject} into its DOM-{@link Element} representation.
	 * @param element The agent object
	 * @return The element representation
	 */
	protected Element convertToElement(IAgentObject element) {
        // This and the two hooks below let a subclass change how single objects and element names
        // are handled without touching the collection logic.
        return element.toDom();
    }
	
	/**
	 * Converts the {@link Element} into its agent representation.
	 * @param element The element
	 * @return The agent representation
	 */
	protected IAgentObject convertToAgentObject(Element element) {
		return XMLImport.convertToAgentObject(element);
    }
	
	/**
	 * Indicates, whether the given name of an element is an agent or not.
	 * @param elementName The name of an element
	 * @return Whether it is an agent or not
	 */
	protected boolean isAgentObject(String elementName) {
		return XMLImport.isAgentObject(elementName);
	}

}
