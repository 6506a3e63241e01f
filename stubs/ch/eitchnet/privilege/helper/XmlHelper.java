/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * reading its XML configuration files.
 */
package ch.eitchnet.privilege.helper;

import ch.eitchnet.privilege.i18n.PrivilegeException;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

public class XmlHelper {

	public static Document parseDocument(File file) {
		try {
			return new SAXReader().read(file);
		} catch (DocumentException e) {
			throw new PrivilegeException("Could not parse XML file " + file.getAbsolutePath(), e);
		}
	}
}
