/*
 * Extends the row-handler callbacks with access to collected integration messages and the agent
 * objects built from a table.
 */
package com.weltavex.core.integration.excelio;

import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.integration.model.IntegrationMessage;

import java.util.List;

public interface IORowHandler extends IDataRowHandler {

    public List<IntegrationMessage> getIntegrationMessages();
    public List<IAgentObject> getTableResult();
}
