/*
 * Mode names, plus the XML element and attribute names from which AbstractRSPConnection reads
 * connection parameters.
 */
package com.weltavex.core.communication.base;

public class RSPCommunicationConstants {

	public static final String SIMULATION = "simulation";
	public static final String ON = "on";
	public static final String OFF = "off";
	
	public static final String XML_VALUE = "value";
	public static final String XML_NAME ="name";  
	public static final String XML_PARAMETER = "Parameter";
	public static final String XML_PARAMETERS ="Parameters";
	
}
