/*
 * Base for connectors that stores the connection from configure and the converter from
 * setIOConverter in protected fields, ignores any shared component, and leaves sending through
 * process, the URI and start and stop to subclasses.
 */
package com.weltavex.core.integration.components;

import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.communication.RSPConnectionComponent;
import com.weltavex.core.integration.IntegrationConnection;
import com.weltavex.core.integration.model.IntegrationMessage;

import org.apache.log4j.Logger;

public abstract class AbstractIOConnector implements IOConnector {

    protected static Logger logger = Logger.getLogger(AbstractIOConnector.class);

    protected IOConverter ioConverter;

    protected IntegrationConnection connection;

    @Override
    public void setIOConverter(IOConverter ioConverter) {
        this.ioConverter = ioConverter;
    }

    @Override
    public void configure(RSPConnection connection) {
        // Only an IntegrationConnection is accepted; other connection types fail the cast here,
        // before any subclass reads the field.
        this.connection = (IntegrationConnection) connection;
    }

    @Override
    public void setSharedComponent(RSPConnectionComponent sharedComponent) {
        // empty on purpose
        // intended as an optional parameter
        // in case this is a shared component with another connection's component
    }

    @Override
    public abstract void process(IntegrationMessage msg) throws Exception;

    @Override
    public abstract String getUri();

    @Override
    public abstract void start();

    @Override
    public abstract void stop();
}
