/*
 * Answers a SAX entity request with a local schema file when the requested system id equals the
 * one given at construction, and with null otherwise so the parser resolves the entity itself.
 * Construction fails if the file does not exist. Each match opens a new FileInputStream and hands
 * it to the parser inside the InputSource; the resolver does not close it. The external-subset
 * hook always returns null.
 */
package com.weltavex.core.xmlio;

import com.weltavex.core.i18n.RSPMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.ext.EntityResolver2;

public class FileSchemaResolver implements EntityResolver2 {

	private static final Logger logger = Logger.getLogger(FileSchemaResolver.class);

	private File schemaFile;
	private String systemId;



	public FileSchemaResolver(File schemaFile, String systemId) {
		if (!schemaFile.exists())
			throw RSPMessages.newRspMsgEx("The XML XSD file does not exist: " + schemaFile.getAbsolutePath());
		this.schemaFile = schemaFile;
		this.systemId = systemId;
	}



	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
		InputSource inputSource = null;
		// The match is exact and case-sensitive against the stored id.
		if (this.systemId.equals(systemId)) {
			inputSource = new InputSource(new FileInputStream(schemaFile));
		}
		logger.info("Called for publicId: " + publicId + " / systemId: " + systemId);
		logger.info("Returning: " + inputSource);
		return inputSource;
	}



	@Override
	public InputSource getExternalSubset(String name, String baseURI) throws SAXException, IOException {
		logger.info("Called for name: " + name + " / baseURI: " + baseURI);
		InputSource inputSource = null;
		logger.info("Returning: " + inputSource);
		return inputSource;
	}



	@Override
	public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId) throws SAXException, IOException {
		InputSource inputSource = null;
		// This is the same match as the two-argument overload; name and baseURI appear only in the
		// log.
		if (this.systemId.equals(systemId)) {
			inputSource = new InputSource(new FileInputStream(schemaFile));
		}
		logger.info("Called for name: " + name + " / publicId: " + publicId + " / baseURI: " + baseURI + " / systemId: " + systemId);
		logger.info("Returning: " + inputSource);
		return inputSource;
	}

}
