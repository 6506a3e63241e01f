package com.weltavex.core.integration.components;

import com.weltavex.core.communication.RSPConnectionComponent;
import com.weltavex.core.integration.model.IntegrationMessage;

/**
 * Component that sends IntegrationMessages to the target given by getUri through process.
 * Subclasses of AbstractIOConnector ignore the shared component, so only the converter set through
 * setIOConverter is available to them.
 */
public interface IOConnector extends RSPConnectionComponent {

    /**
     * This method should be used when a converter is shared between two or more
     * RSPConnectionComponents, such as an IOAcceptor and an IOConnector as is
     * most common, but can be between two IOConnectors or IOAcceptors. This
     * converter will serve to do some conversion work because of the
     * RSPCommunication/RSPConnectionOption objects contained in the
     * IntegrationMessage and for its List&lt;IAgentObject&gt; converting.
     *
     * @param converter The converter shared by this RSPConnectionComponent and
     * another RSPConnectionComponent from this connection. Not used by an
     * IOConnector. If the parentComponent property in the spring configuration
     * is not set, it will be null.
     */
    public void setSharedComponent(RSPConnectionComponent converter);

    /**
     * This set method is used by the controller to set the converter in charge
     * of doing conversion for incoming messages. This converter is chosen by
     * the application itself, and so doesn't need to be created by the
     * RSPConnectionFactory. This IOConnector passes messages it needs to be
     * converted off to the IOConverter using this setted attribute.
     *
     * @param converter The converter in charge of converting the received
     * messages.
     */
    public void setIOConverter(IOConverter converter);

    /**
     * @param msg The IntegrationMessage to process and convert. Should
     * eventually be sent to the URI this connector is trying to reach.
     */
    public void process(IntegrationMessage msg) throws Exception;

    /**
     * @return The URI corresponding to the target location to which messages
     * are being sent to by this connector.
     */
    public String getUri();
}
