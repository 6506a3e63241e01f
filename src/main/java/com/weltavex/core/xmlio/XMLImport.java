/*
 * Turns XML from bytes, strings, files or streams into dom4j Documents, or passes files and
 * streams to an RSPSaxImportHandler that has per-element listeners registered on it. It also maps
 * element names onto agent model objects. Every DOM path calls disableExternalEntities on its
 * SAXReader before reading. The file variant reads through parseXMLStream and then recursively
 * merges the children of each IncludeFile target into its own root. convertToAgentObject and
 * isAgentObject recognise the same seven element names.
 */
package com.weltavex.core.xmlio;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.AgentObject;
import com.weltavex.core.base.model.Event;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.ParameterBag;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.integration.i18n.IntegrationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

public class XMLImport
{
	private static Logger logger = Logger.getLogger(XMLImport.class);
	/**
	 * Feature and property identifiers for SAXReader.setFeature and setProperty; the validating
	 * branch of parseXMLStream uses the validation, schema, full-checking and schema-language
	 * ones.
	 */
	public static final String FEATURES_USER_ENTITY_RESOLVER2 = "http://xml.org/sax/features/use-entity-resolver2";
	public static final String FEATURES_VALIDATION = "http://xml.org/sax/features/validation";
	public static final String FEATURES_VALIDATION_SCHEMA = "http://apache.org/xml/features/validation/schema";
	public static final String FEATURES_SCHEMA_FULL_CHECKING = "http://apache.org/xml/features/validation/schema-full-checking";
	public static final String PROPERTIES_JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
	public static final String PROPERTIES_JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
	public static final String PROPERTIES_SCHEMA_EXTERNAL_SCHEMA_LOCATION = "http://apache.org/xml/properties/schema/external-schemaLocation";
	public static final String PROPERTIES_SCHEMA_EXTERNAL_NO_NAMESPACE_SCHEMA_LOCATION = "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation";

	public static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

	/* external entities are never resolved */
	private static void disableExternalEntities(SAXReader reader)
	{
		// If the parser rejects either feature, the failure is only logged as a warning and
		// parsing continues with the parser's own entity defaults.
		try
		{
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e)
		{
			logger.warn("Could not disable external entities: " + e.getLocalizedMessage());
		}
	}

	public static Document parseXmlBytes(byte[] bytes)
	{
		try
		{
			org.dom4j.io.SAXReader reader = new org.dom4j.io.SAXReader();
			disableExternalEntities(reader);
			return reader.read(new java.io.ByteArrayInputStream(bytes));
		} catch (DocumentException e)
		{
			// The error names the input by its size only, so a 512-byte array is reported as "512
			// bytes".
			throw new RSPException("Error while parsing XML $type $object", "rsp.xml.parseError", "type", "bytes", "object",
					bytes.length + " bytes", e);
		}
	}

	public static Document parseXmlString(String xml)
	{
		try
		{
			org.dom4j.io.SAXReader reader = new org.dom4j.io.SAXReader();
			disableExternalEntities(reader);
			return reader.read(new java.io.StringReader(xml));
		} catch (DocumentException e)
		{
			// Only the first 20 characters go into the error; Math.min keeps substring in range,
			// so a 5-character string is reported whole.
			throw new RSPException("Error while parsing XML $type $object", "rsp.xml.parseError", "type", "string", "object",
					xml.substring(0, Math.min(20, xml.length())), e);
		}
	}

	/**
	 * parses a file and returns the DOM4J Document object
	 */
	public static Document parseXMLFile(String dir, String fileName)
	{
		// Defaults: no validation, no entity resolver, and the load is logged.
		return parseXMLFile(dir, fileName, false, null, true);
	}

	/**
	 * parses a file and returns the DOM4J Document object
	 */
	public static Document parseXMLFile(String dir, String fileName, boolean doValidation, EntityResolver entityResolver)
	{
		return parseXMLFile(dir, fileName, doValidation, entityResolver, true);
	}

	/**
	 * parses a file and returns the DOM4J Document object
	 */
	public static Document parseXMLFile(String dir, String fileName, boolean doValidation, EntityResolver entityResolver,
			boolean logLoad)
	{
		Document doc = null;
		// dir and fileName are joined with "/", so "conf" and "a.xml" give "conf/a.xml".
		java.io.File xmlFile = new java.io.File(dir + "/" + fileName);
		if (logLoad)
		{
			logger.info("load document: " + xmlFile.getAbsolutePath());
		}
		InputStream is = null;
		try
		{
			is = new FileInputStream(xmlFile);
			doc = parseXMLStream(is, doValidation, entityResolver);
			is.close();
		} catch (java.io.FileNotFoundException e)
		{
			logger.error("File (" + xmlFile.getAbsolutePath() + ") not found ");
			throw new RSPException("File (" + xmlFile.getAbsolutePath() + ") not found", "rsp.file.notFound", "filePath", xmlFile
					.getAbsolutePath(), e);
		} catch (Exception e)
		{
			throw new RSPException("Error while parsing XML $type $object", "rsp.xml.parseError", "type", "file", "object",
					xmlFile.getAbsolutePath(), e);
		} finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				} catch (Exception e)
				{
					logger.error("Error closing InputStream: " + e.getLocalizedMessage(), e);
				}
			}
		}

		if (doc == null)
		{
			return null;
		}
		/* include all files in the xml tag <IncludeFile> */
		Element x = doc.getRootElement();
		List l = x.elements("IncludeFile");
		for (Iterator iter = l.iterator(); iter.hasNext();)
		{
			Element y = (Element) iter.next();
			String fName = y.attributeValue("file");
			java.io.File f = new java.io.File(xmlFile.getParent(), fName);
			Document d = parseXMLFile(f.getParent(), f.getName(), doValidation, entityResolver, logLoad);
			Element z = d.getRootElement();
			for (Iterator iter2 = z.elements().iterator(); iter2.hasNext();)
			{
				Element zE = (Element) iter2.next();
				// A dom4j node can have only one parent, so it is detached from the included
				// document before it is added here.
				zE.detach();
				x.add(zE);
			}
		}

		return doc;

	}

	public static Document parseXMLStream(java.io.InputStream is, boolean doValidation, EntityResolver entityResolver)
	{
		Document doc;
		SAXReader reader;
		// Without validation, the reader does no schema checking and the entityResolver argument
		// is ignored.
		if (!doValidation)
		{
			reader = new SAXReader();
		} else
		{
			// The validating reader turns on XML Schema checking. If no resolver is given, an
			// RSPSchemaResolver is supplied to locate the schemas.
			reader = new SAXReader(true);
			if (entityResolver == null)
			{
				entityResolver = new RSPSchemaResolver();
			}
			try
			{
				reader.setFeature(FEATURES_VALIDATION, true);
				reader.setFeature(FEATURES_VALIDATION_SCHEMA, true);
				reader.setFeature(FEATURES_SCHEMA_FULL_CHECKING, true);
				reader.setProperty(PROPERTIES_JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
				reader.setEntityResolver(entityResolver);
			} catch (org.xml.sax.SAXException e)
			{
				throw new RSPException("Exception in processing of a DOM4J document",
						"rsp.dom4j.exceptionInProcessingDoc", e);
			}
		}
		// This runs for both branches, after any validation setup.
		disableExternalEntities(reader);
		try
		{
			doc = reader.read(is);
			return doc;
		} catch (DocumentException e)
		{
			// The parse failure is logged here as well as thrown, so it is recorded even if a
			// caller catches the exception.
			logger.error("Exception in processing of a DOM4J document", e);
			throw new RSPException("Exception in processing of a DOM4J document",
					"rsp.dom4j.exceptionInProcessingDoc", e);
		}
	}

	public static void parseXmlFileSax(String dir, String fileName, java.util.Map<String, RSPElementListener> handlers)
	{
		parseXmlFileSax(dir, fileName, false, false, null, null, handlers);
	}

	public static void parseXmlFileSax(String dir, String fileName, boolean doValidation,
			java.util.Map<String, RSPElementListener> handlers)
	{
		parseXmlFileSax(dir, fileName, doValidation, false, null, null, handlers);
	}

	public static void parseXmlFileSax(String dir, String fileName, boolean doValidation, boolean abortOnError,
			String rspVersion, File srcSysFolder, java.util.Map<String, RSPElementListener> handlers)
	{
		// Every listener must be registered under its element-name key before parse is called.
		// Later entries for the same key are passed in the map's iteration order.
		RSPSaxImportHandler saxHandler = new RSPSaxImportHandler();
		for (Map.Entry<String, RSPElementListener> entry : handlers.entrySet())
		{
			saxHandler.registerRSPElementHandler(entry.getKey(), entry.getValue());
		}
		saxHandler.parse(dir, fileName, doValidation, abortOnError, rspVersion, srcSysFolder);
	}

	public static void parseXmlInputStreamSax(InputStream is, java.util.Map<String, RSPElementListener> handlers)
	{
		RSPSaxImportHandler saxHandler = new RSPSaxImportHandler();
		for (Map.Entry<String, RSPElementListener> entry : handlers.entrySet())
		{
			saxHandler.registerRSPElementHandler(entry.getKey(), entry.getValue());
		}
		// Stream parsing with no validation, no version and no source-system folder.
		saxHandler.parse(is, false, null, null);
	}

	public static void parseXmlInputStreamSax(InputStream is, boolean doValidation, String rspVersion, File srcSysFolder,
			java.util.Map<String, RSPElementListener> handlers)
	{
		RSPSaxImportHandler saxHandler = new RSPSaxImportHandler();
		for (Map.Entry<String, RSPElementListener> entry : handlers.entrySet())
		{
			saxHandler.registerRSPElementHandler(entry.getKey(), entry.getValue());
		}
		saxHandler.parse(is, doValidation, rspVersion, srcSysFolder);
	}

	public static IAgentObject convertToAgentObject(org.dom4j.Element el) throws RSPException
	{
		AgentObject obj = null;
		String name = el.getName();

		// Dispatches on the element name; each model class is built from the element itself.
		if (name.equals("Resource"))
		{
			obj = new Resource(el);
		} else if (name.equals("Order"))
		{
			obj = new Order(el);
		} else if (name.equals("Workflow"))
		{
			obj = new Workflow(el);
		} else if (name.equals("Script"))
		{
			obj = new Script(el);
		} else if (name.equals("WorkCalendar"))
		{
			obj = new WorkCalendar(el);
		} else if (name.equals(Event.XML_TAG_NAME_EVENT))
		{
			obj = new Event(el);
		} else if (name.equals(ParameterBag.XML_TAG_NAME_EVENT))
		{
			obj = new ParameterBag(el);
		} else
		{
			// The full formatted element goes only to the log, while the thrown exception carries
			// just the element name.
			logger.error("Unknown element encountered with name: " + name + "\n" + XMLFormat.formatDOMElement(el));
			String errMsg = "Unknown element encountered with name: " + name;
			throw new IntegrationException(errMsg, "rsp.connection.integration.xmlconv.obj.unknownElement",
					"elementName", name);
		}
		return obj;
	}
	
	/**
	 * Accepts exactly the names that convertToAgentObject converts, so callers can test an element
	 * before converting it. Keep both lists in step. name must not be null.
	 */
	public static boolean isAgentObject(String name) {
		if (name.equals("Resource"))
			return true;
		else if (name.equals("Order"))
			return true;
		else if (name.equals("Workflow"))
			return true;
		else if (name.equals("Script"))
			return true;
		else if (name.equals("WorkCalendar"))
			return true;
		else if (name.equals(Event.XML_TAG_NAME_EVENT))
			return true;
		else if (name.equals(ParameterBag.XML_TAG_NAME_EVENT))
			return true;
		return false;
	}

}
