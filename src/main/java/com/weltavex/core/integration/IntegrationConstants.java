package com.weltavex.core.integration;

/**
 * <p>Constants for the RSP integration package.</p>
 *
 */
public class IntegrationConstants 
{
    //the name of the Integration Configuration File
    public static final String INTEGRATION_CONFIG_FILE = "IntegrationConfig.xml";
	
	//the property used for Integration configuration
    public static final String PROPERTY_RSP_INTEGRATION = "rsp.integration.mode";

    /**
     * Name of a configuration property for trimming body elements.
     */
    public static final String PROPERTY_RSP_INTEGRATION_TRIM_BODY_ELEM = "rsp.integration.trimBodyElements";
	
	//the type name of an IntegrationConnection
	public static final String INTEGRATION_COM_OBJ_TYPE = "IntegrationConnection";
	
	//the directory to where outgoing messages should be written to
	public static final String OUTBOUND_DIRECTORY = "outboundDirectoryPath";
		
    /**
     * Element and attribute names read from IntegrationConfig.xml; changing one changes the file
     * format the pool accepts.
     */
    public static final String XML_CLASS = "class";
    public static final String XML_IO_CONNECTOR = "IOConnector";
    public static final String XML_IO_ACCEPTOR = "IOAcceptor";
    public static final String XML_IO_CONVERTER = "IOConverter";
    public static final String XML_SHARED_COMPONENT = "SharedComponent";
    /**
     * Its value is the key under which the pool stores the connection.
     */
    public static final String XML_OUTBOUND = "outbound";
    public static final String XML_INBOUND = "inbound";
    public static final String XML_CONNECTION = "Connection";
    public static final String XML_NAME = "name";
    public static final String XML_ID = "id";
    
    public static final String AUTO_PLAN = "autoPlan";
    public static final String AUTO_CLEAR = "autoClear";

    /**
     * Compared case-sensitively wherever it is used, unlike the mode values.
     */
    public static final String ON = "on";
    
    //the property to control upload to database
    public static final String DB_UPLOAD = "dbUpload";
    
    //the property to control writing productionPlan to csv file
    public static final String CSV_UPLOAD = "csvUpload";
    public static final String WORKFLOW_XML = "workflowXML";

	//hidden property to enable the workflow xml validation mechanism
	public static final String VALIDATE_WORKFLOW_HIDDEN = "validateWorkflowHidden";

	//the file name where all the failed DB Uploads are written
	public static final String DB_UPLOAD_FAIL_FILE = "DataBase_Upload_fail.txt";

	//the file name where all the failed CSV Extracts are written
	public static final String CSV_EXTRACT_FAIL_FILE = "CSV_Extract_fail.txt";

	//the file name where all the failed Plan Orders are written
	public static final String PLAN_ORDERS_FAIL_FILE = "Plan_Orders_fail.txt";
}
