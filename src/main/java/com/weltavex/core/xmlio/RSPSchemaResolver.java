/*
 * Resolves schema requests from the classpath. Any system id containing the integration schema
 * file name gets a stream over that resource under SCHEMA_ROOT. Anything else gets null, so the
 * parser resolves it itself. Both resolveEntity overloads use the same substring test, the
 * external-subset hook always returns null, and the class keeps no state.
 */
package com.weltavex.core.xmlio;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.ext.EntityResolver2;

public class RSPSchemaResolver implements EntityResolver2 {

	public static final String SCHEMA_ROOT = "/xmlschema/";
	public static final String INTEGRATION_XML_SCHEMA = "IntegrationConfigSchema.xsd";

	private static final Logger logger = Logger.getLogger(RSPSchemaResolver.class);



	public RSPSchemaResolver() {
	}



	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		InputSource inputSource = null;
		// This is a substring match, so a full URL ending in the schema name also matches; a null
		// system id throws NullPointerException.
		if (systemId.contains(INTEGRATION_XML_SCHEMA))
			inputSource = new InputSource(RSPSchemaResolver.class.getResourceAsStream(SCHEMA_ROOT + INTEGRATION_XML_SCHEMA));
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
		if (systemId.contains(INTEGRATION_XML_SCHEMA))
			inputSource = new InputSource(RSPSchemaResolver.class.getResourceAsStream(SCHEMA_ROOT + INTEGRATION_XML_SCHEMA));
		logger.info("Called for name: " + name + " / publicId: " + publicId + " / baseURI: " + baseURI + " / systemId: " + systemId);
		logger.info("Returning: " + inputSource);
		return inputSource;
	}

}
