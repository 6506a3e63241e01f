/*
 * Turns XML text, a dom4j Document or an Element into an indented String, using one shared
 * XMLWriter setup. format parses the text first with XMLImport.parseXmlString and then prints the
 * resulting document.
 */
package com.weltavex.core.xmlio;

import com.weltavex.core.base.exception.RSPException;

import java.io.IOException;
import java.io.StringWriter;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * This class is used to format a DOM and return a String with indenting applied
 * 
 */
public class XMLFormat {

	public final static String ENCODING = "UTF-8";

	static public String format(String xmlText) {
		Document domDocument = XMLImport.parseXmlString(xmlText);
		return formatDOMElement(domDocument);
	}

	static public String formatDOMElement(Document domElement) {
		OutputFormat outformat = buildOutputFormat();
		StringWriter sw = new StringWriter();
		XMLWriter xw = null;
		try {
			xw = new XMLWriter(sw, outformat);
			xw.write(domElement);
			xw.flush();
		} catch (IOException e) {
			// A write failure becomes an RSPException under key rsp.xml.parseError, with the type
			// argument "document" here and "element" in the overload below.
			throw new RSPException("Error while parsing XML $type $object",
					"rsp.xml.parseError", "type", "document", "object",
					domElement.toString(), e);
		}
		return sw.toString();
	}

	static public String formatDOMElement(Element domElement) {
		OutputFormat outformat = buildOutputFormat();
		StringWriter sw = new StringWriter();
		XMLWriter xw = null;
		try {
			xw = new XMLWriter(sw, outformat);
			xw.write(domElement);
			xw.flush();
		} catch (IOException e) {
			throw new RSPException("Error while parsing XML $type $object",
					"rsp.xml.parseError", "type", "element", "object",
					domElement.toString(), e);
		}
		return sw.toString();
	}

	public static OutputFormat buildOutputFormat() {
		/*
		 * Build output format to use when writing XML.
		 */

		OutputFormat outformat = new OutputFormat();
		// Sets one tab per nesting level, turns newlines on, trims and pads text, uses UTF-8, and
		// writes empty elements in the short self-closing form.
		outformat.setIndentSize(1);
		outformat.setIndent("\t");
		outformat.setNewlines(true);
		outformat.setTrimText(true);
		outformat.setPadText(true);
		outformat.setEncoding(ENCODING);
		outformat.setExpandEmptyElements(false);
		return outformat;
	}
}
