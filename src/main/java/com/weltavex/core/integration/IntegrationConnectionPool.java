package com.weltavex.core.integration;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.communication.RSPConnectionHandler;
import com.weltavex.core.integration.i18n.IntegrationException;
import com.weltavex.core.xmlio.RSPSchemaResolver;
import com.weltavex.core.xmlio.XMLImport;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * The <code>IntegrationConnectionPool</code> loads all the defined 
 * IntegrationConnections (from the IntegrationConfig.xml file) 
 *  
 * A single Integration Connection (as defined in the IntegrationConfig.xml file) is used mainly by the
 * IntegrationHandler for sending and receiving messages to and from other
 * components.
 * <p>
 * During initialization this implementation will load all the integration connections
 * from the IntegrationConfig.xml file
 * </p>
 * **/

public class IntegrationConnectionPool {	
	
    private static final Logger logger = Logger.getLogger(IntegrationConnectionPool.class);
	// singleton instance
    private static final IntegrationConnectionPool instance = new IntegrationConnectionPool();

    // The map of connections
    private HashMap<String, IntegrationConnection> connectionMap; 
    
    private IntegrationConnectionPool() {
        //the IntegrationConnectionPool is a singleton instance  
    }
    
    public static IntegrationConnectionPool getInstance(){
        return instance;
    }
    
    /**
     * Create the connections by loading the data from the configuration file.
     */
    public void initialize() {
    	// A new map per call, so a repeated initialize drops earlier connections from the pool but
    	// not from the connection handler.
    	this.connectionMap = new HashMap<>();
    	
        String confDirPath = RSPContainerHelper.getConfigPath();
        String integrationXMLFileName = IntegrationConstants.INTEGRATION_CONFIG_FILE;
        logger.info("Loading IntegrationHandler connections from file " + integrationXMLFileName);
        
        Document document = XMLImport.parseXMLFile(confDirPath, integrationXMLFileName, true, new RSPSchemaResolver());
        if (document == null) {
            String msg = "There was an error parsing the file: " + integrationXMLFileName;
            throw new IntegrationException(msg, "rsp.connection.integration.msg", "msg", msg);
        }
        
        Element rootElement = document.getRootElement();
        // May be null; the connections are then kept only in this pool.
        RSPConnectionHandler connectionHandler = RSPContainerHelper.getConnectionHandler(false);
        
        //iterate through all the Connection XML definitions
        for (Element connectionElem : (List<Element>) rootElement.elements()) {
        	// Read before the element name is checked; they are only used for Connection elements.
        	String connectionId = connectionElem.attributeValue(IntegrationConstants.XML_ID);
        	String connectionName = connectionElem.attributeValue(IntegrationConstants.XML_NAME);
        	
        	//must be Connection element 
            if (!connectionElem.getName().equals(IntegrationConstants.XML_CONNECTION)) {
                String msg = "The element " + connectionElem.getName() + " is not an IntegrationConfig element";
                
                IntegrationException e = new IntegrationException(msg, "rsp.connection.integration.comelementpool.configuration.unknownelement");
            	
            	e.addProperty("element", connectionElem.getName());
            	
            	throw e;
            }
            
        	// The constructor validates the element and loads the components, so a bad definition
        	// aborts the whole load.
        	IntegrationConnection comConnection = new IntegrationConnection(connectionId, connectionName, IntegrationConstants.INTEGRATION_COM_OBJ_TYPE, connectionElem);
                        
        	//add the integration connection to the ConnectionPool
        	addIntegrationConnectionByOutbound(comConnection);
        	
        	// The duplicate check above runs first, so a rejected connection is never added to the
        	// handler.
        	if (connectionHandler != null) {
        		//add the connection to the RSP connections list
        		connectionHandler.addRSPConnection(comConnection);
        	}
        } 	
	}
    
    /**
     * Connects all the Integration Connections.
     */
    public void connect() {
        for (IntegrationConnection integrationConnection : connectionMap.values()) {
            integrationConnection.connect();
        }
    }
    
    /**
     * Disconnects all the Integration Connections.
     */
    public void disconnect() {
        for (IntegrationConnection integrationConnection : connectionMap.values()) {
            integrationConnection.disconnect();
        }
    }
    
    /**
     * Recreates and initializes all the IntegrationConnections.
     */
    public void reset() {
        for (IntegrationConnection integrationConnection : connectionMap.values()) {
        	integrationConnection.reset();
        }
    }
    
    /**
     * Sets a IntegrationHandler message listener on every IntegrationConnection
     */
    public void setMessageListener(IntegrationHandler integrationListener) {
        for (IntegrationConnection integrationConnection : connectionMap.values()) {
        	integrationConnection.setMessageListener(integrationListener);
        }
    }

    /**
     * Gets the <code>IntegrationConnection</code> for a given component identifier (ComponentId)
     * @param componentId the ComponentId for which to return the component connection 
     */
    public IntegrationConnection getIntegrationConnectionBy(String componentId) {
        // The key is an outbound value; an unknown key, or a pool never initialized (a client
        // JVM), is logged and returns null instead of throwing.
        IntegrationConnection integrationConnection = connectionMap == null ? null : connectionMap.get(componentId);
        if (integrationConnection == null) {
        	logger.error("IntegrationConnection for key " + componentId + " does not exist");
        	
            return null;
        } else {
            return integrationConnection;
        }
        
    }
    	
    /**
     * Adds an IntegrationConnection to the Connection Pool by using the provided direction
     *
     * @param connection - the IntegrationConnection to be added
     *
     * @throws IntegrationException if the the IntegrationConnection cannot be added to the pool because it already exists
     */
    private void addIntegrationConnectionByOutbound(IntegrationConnection connection) {
    	String outbound = connection.getOutbound();
    	
        // Two connections with the same outbound are rejected; the message calls the outbound an
        // id.
        if (connectionMap.containsKey(outbound)) {
            String msg = "The IntegrationConnection with the id " + outbound + " already exists";
            IntegrationException e = new IntegrationException(msg, "rsp.connection.integration.comobject.alreadyexists");
            e.addProperty("id", outbound);
            
            throw e;
        }
        connectionMap.put(outbound, connection);
    }
}
