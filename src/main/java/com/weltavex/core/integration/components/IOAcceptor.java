package com.weltavex.core.integration.components;

import com.weltavex.core.communication.RSPConnectionComponent;

/**
 * Component that receives messages from the location given by getUri and hands them to its
 * IOConverter. Subclasses of AbstractIOAcceptor ignore the shared component, so relying on it
 * requires an override.
 */
public interface IOAcceptor extends RSPConnectionComponent {

    /**
     * This set method is used by the controller to set the converter in charge
     * of doing conversion for incoming messages. This converter is chosen by
     * the application itself, and so doesn't need to be created by the
     * RSPConnectionFactory. This IOAcceptor then sends the messages it
     * accumulates to the IOConverter according to its own trigger parameters.
     *
     * @param converter The converter in charge of converting the received
     * messages.
     */
    public void setIOConverter(IOConverter converter);

    /**
     * This method should be used when a converter is shared between this
     * IOAcceptor and another RSPConnectionComponent, such as an IOConnector, or
     * when the converter is initialized in the RSPConnectionFactory. This
     * converter will serve to do some conversion work because of the
     * RSPCommunication/RSPConnectionOption objects contained withing the
     * IntegrationMessage and for its List&lt;IAgentObject&gt; converting.
     *
     * @param converter The converter shared by this RSPConnectionComponent and
     * another RSPConnectionComponent from this connection. Such as an
     * IOConnector. If the parentComponent property in the spring configuration
     * is not set, it will be null.
     */
    public void setSharedComponent(RSPConnectionComponent converter);

    /**
     * @return The URI corresponding to the location from which this acceptor is
     * accepting messages.
     */
    public String getUri();

}
