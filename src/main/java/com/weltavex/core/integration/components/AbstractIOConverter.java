/*
 * Base for converters that keeps the configured connection for subclasses and makes start, stop
 * and shared-component setup do nothing, so a subclass only supplies parse and format.
 */
package com.weltavex.core.integration.components;

import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.communication.RSPConnectionComponent;
import com.weltavex.core.integration.IntegrationConnection;
import com.weltavex.core.integration.model.IntegrationMessage;

import org.apache.log4j.Logger;

public abstract class AbstractIOConverter implements IOConverter {

    protected static final Logger logger = Logger.getLogger(AbstractIOConverter.class);

    protected IntegrationConnection connection;

    @Override
    public void setSharedComponent(RSPConnectionComponent parentComponent) {
        // intentionally empty
        // intended as an optional parameter
    }

    @Override
    public void configure(RSPConnection connection) {
        // Subclasses overriding configure should call this first, as CsvConverter does, so the
        // connection field is set before they read parameters.
        this.connection = (IntegrationConnection) connection;
    }

    @Override
    public void start() {
        // intentionally empty
    }

    @Override
    public void stop() {
        // intentionally empty
    }

    @Override
    public abstract IntegrationMessage parse(Object msg);

    @Override
    public abstract Object format(IntegrationMessage msg);
}
