/*
 * Base for acceptors that keeps the connection and converter handed to it, ignores any shared
 * component, and leaves receiving, the URI and start and stop to subclasses.
 */
package com.weltavex.core.integration.components;

import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.communication.RSPConnectionComponent;
import com.weltavex.core.integration.IntegrationConnection;

import org.apache.log4j.Logger;

public abstract class AbstractIOAcceptor implements IOAcceptor {

    protected static Logger logger = Logger.getLogger(AbstractIOAcceptor.class);

    protected IntegrationConnection connection;

    protected IOConverter ioConverter;

    @Override
    public void setIOConverter(IOConverter ioConverter) {
        this.ioConverter = ioConverter;
    }

    @Override
    public void configure(RSPConnection connection) {
        // The cast requires an IntegrationConnection; any other RSPConnection fails here with a
        // ClassCastException.
        this.connection = (IntegrationConnection) connection;
    }

    @Override
    public void setSharedComponent(RSPConnectionComponent sharedComponent) {
        // empty on purpose
        // intended as an optional parameter
        // in case this is a shared component with another connection's component
    }

    @Override
    public abstract String getUri();

    @Override
    public abstract void start();

    @Override
    public abstract void stop();
}
