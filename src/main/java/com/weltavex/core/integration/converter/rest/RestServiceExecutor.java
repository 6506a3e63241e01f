/*
 * Sends one value to a REST service by HTTP PUT and reports the outcome as an int. The service URL
 * is not passed in: the constructor stores a property name, and each call looks that name up among
 * the parameters of the integration connection named FileOutboundTransfer in
 * IntegrationConnectionPool. That connection must therefore be registered and carry the property
 * before executeRestService runs.
 */
package com.weltavex.core.integration.converter.rest;

import com.weltavex.core.integration.IntegrationConnectionPool;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.net.URI;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriBuilder;

import org.apache.log4j.Logger;

public class RestServiceExecutor {

    protected static Logger         logger             = Logger.getLogger(RestServiceExecutor.class);

    /**
     * A key into the FileOutboundTransfer connection parameters, not a URL itself; it is read
     * again on every call, so changing it through the setter redirects later calls.
     */
    private String                  serviceUrlPropertyName                  = null;

	/**
	 * @return the serviceUrlPropertyName
	 */
	public String getServiceUrlPropertyName() {
		return serviceUrlPropertyName;
	}

	/**
	 * @param serviceUrlPropertyName the serviceUrlPropertyName to set
	 */
	public void setServiceUrlPropertyName(String serviceUrlPropertyName) {
		this.serviceUrlPropertyName = serviceUrlPropertyName;
	}

	/**
     * Creates an executor for the service whose URL is held under the given property name.
     * @param serviceUrlPropertyName name of the property holding the service URL
     */
    public RestServiceExecutor(String serviceUrlPropertyName) {
    	this.setServiceUrlPropertyName(serviceUrlPropertyName);
    	
    }

    /**
     * Gives the restful service URL from the parameters of the FileOutboundTransfer connection.
     * @param propertyName the parameter name
     * @return the URI refering to the param
     */
    private URI getBaseURI(String propertyName)
                    throws Exception
    {
        // Any exception thrown while resolving the parameter or building the URI propagates to
        // executeRestService, where it is caught and the call yields 0.
        return UriBuilder.fromUri(
                        IntegrationConnectionPool.getInstance()
                        .getIntegrationConnectionBy("FileOutboundTransfer")
                        .getParameters()
                        .get(propertyName))
                        .build();
    }
    
    /**
     * Returns 1 only when the service answers with status 200, and 0 in every other case,
     * including other 2xx codes, a null paramValue and any exception, which is logged instead of
     * thrown.
     */
    public int executeRestService(String paramValue) {

        ClientResponse response;
        MultivaluedMap queryParams;
        WebResource webResource;
        int statusCode = 0;
        Client client = null;
        
        try {
            queryParams = new MultivaluedMapImpl();
            // The value goes under the key parmval in a form-style map that is sent as the PUT
            // request body, with a JSON response requested.
            queryParams.add("parmval", paramValue.toString());
            ClientConfig cc = new DefaultClientConfig();
            // A fresh client is built for each call and destroyed in the finally block, so nothing
            // is kept between calls.
            client = Client.create(cc);
            webResource = client.resource(getBaseURI(serviceUrlPropertyName));
            response = webResource.accept(
                            MediaType.APPLICATION_JSON).put(ClientResponse.class, queryParams);
            // getEntity reads the whole response body as a string here, so the body is consumed
            // only for logging.
            logger.info("ClientResponse from dashboard service :: " 
                            + response.getEntity(String.class));
            if (response.getStatus() == 200) {
                statusCode = 1;
            }
            else {
                logger.info("Iris Schedular dashboard Client Call Status Code :: "
                                + response.getStatus());
                logger.info("Iris Schedular dashboard Client Call Status Message :: "
                                + response.getClientResponseStatus());
            }
        }
        catch (Exception e) {
            logger.info("Exception during excution of rest service due to :: "
                            + e.getLocalizedMessage());
        }
        finally {
            if (client != null) {
                client.destroy();
            }
        }
        return statusCode;
    }
}
