package com.weltavex.core.integration.components;

import com.weltavex.core.communication.RSPConnectionComponent;
import com.weltavex.core.integration.model.IntegrationMessage;

/**
 * The converters should serve to do some conversion work because of the
 * RSPCommunication/RSPConnectionOption objects contained within the
 * IntegrationMessage and for its List&lt;IAgentObject&gt; converting, such as a
 * comma-separated value file converter.
 *
 * Such a converter would be the first thing to be called after raw data has
 * been accumulated from a source file or stream. It would allow conversion of
 * the raw file or stream, into an IntegrationMessage. Then this
 * IntegrationMessage containing the IAgentObjects resulting from the mapped
 * translation work in the converter would be sent to the RSP for validation.
 * When it comes back from the RSP, it could then be converted back to the
 * original file or stream format (csv for example) of the source file or
 * stream.
 *
 * That being said, this shared converter should only be used when this
 * converter doesn't manage any connections or resources by itself. If such is
 * the case, then two instances of the converter should be created, one for the
 * IOAcceptor and one for the IOConnector so that there is no confusion
 * regarding the resources managed and which "side" manages them.
 */
public interface IOConverter extends RSPConnectionComponent {

    /**
     * This method should be used when a converter is shared between two or more
     * RSPConnectionComponents, such as an IOAcceptor and an IOConnector as is
     * most common, but can be between two IOConnectors or IOAcceptors. This
     * converter will serve to do some conversion work because of the
     * RSPCommunication/RSPConnectionOption objects contained in the
     * IntegrationMessage and for its List&lt;IAgentObject&gt; converting.
     *
     * @param parentComponent The converter shared by this
     * RSPConnectionComponent and another RSPConnectionComponent from this
     * connection object, such as an IOConnector. If the parentComponent
     * property in the spring configuration is not set, it will be null.
     */
    public void setSharedComponent(RSPConnectionComponent parentComponent);

    /**
     * Parses a message from an IOGateway according to its translation rules and
     * into an IntegrationMessage.
     *
     * @param msg The raw message from the IOGateway
     * @return The parsed IntegrationMessage.
     */
    public IntegrationMessage parse(Object msg);

    /**
     * Formats a message from an IntegrationMessage according to its translation
     * rules and to an IOGateway.
     *
     * @param msg The IntegrationMessage to be converted.
     * @return The formatted message targeted for an IOGateway.
     */
    public Object format(IntegrationMessage msg);
}
