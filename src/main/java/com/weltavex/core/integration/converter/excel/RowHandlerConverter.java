/*
 * Turns an IORowHandler holding table results into an IntegrationMessage whose sender and receiver
 * are both the current table name, while the opposite direction is not supported and format always
 * throws.
 */
package com.weltavex.core.integration.converter.excel;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.integration.components.AbstractIOConverter;
import com.weltavex.core.integration.excelio.IORowHandler;
import com.weltavex.core.integration.model.DefaultIntegrationMessage;
import com.weltavex.core.integration.model.IntegrationMessage;

/**
 * A converter for {@link IORowHandler}s. These Row Handlers represent the results from RSP2 Tables and therefore contain the data. <br>
 * The {@link RowHandlerConverter} will handle IORowHandler's of the formats:
 * <ul>
 * <li><b>Excel worksheets</b>
 * </ul>
 * 
 */
@SuppressWarnings("unchecked")
public class RowHandlerConverter extends AbstractIOConverter {

    /**
     * {@inheritDoc}
     */
    @Override
    public Object format(IntegrationMessage message) {
        // Formatting is one-way, so every call fails, whatever message is passed.
        throw new UnsupportedOperationException("Can not format to Excel file!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IntegrationMessage parse(Object object) {
        if (object instanceof IORowHandler) {
            IORowHandler rowHandler = (IORowHandler) object;
            // The id joins the table name and a container-wide unique id with an underscore, e.g.
            // table Orders and unique id 42 give Orders_42; String.valueOf turns a null table name
            // into the text null instead of failing.
            String id =
                    new StringBuilder(String.valueOf(rowHandler.getCurrentTableName())).append("_").append(RSPContainerHelper.getUniqueId()).toString();
            String sourceAgentName = rowHandler.getCurrentTableName();
            // The sender is given the connection's outbound transporter and the receiver its
            // inbound one, while both agent names are the same table name.
            String sourceTransporterId = connection.getOutbound();
            String receiverAgentName = rowHandler.getCurrentTableName();
            String receiverTransporterId = connection.getInbound();
            IntegrationMessage integrationMessage =
                    new DefaultIntegrationMessage(id, sourceAgentName, sourceTransporterId, receiverAgentName, receiverTransporterId);
            integrationMessage.setBodyElements(rowHandler.getTableResult());
            return integrationMessage;
        }
        else {
            // Reached for any other type and also for null, since instanceof is false for null.
            throw new UnsupportedOperationException(new StringBuilder(RowHandlerConverter.class.getSimpleName()
                    + " can only handle ").append(IORowHandler.class.getName()).append(" objects").toString());
        }
    }

}
