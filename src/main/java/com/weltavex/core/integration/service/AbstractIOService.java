package com.weltavex.core.integration.service;

import com.weltavex.core.integration.model.IntegrationMessage;

import org.apache.log4j.Logger;

/**
 * Abstract service for IO services. The <code>notify()</code> method is
 * called if messages are received.
 */
public abstract class AbstractIOService implements IOService {
    private static final long serialVersionUID = 1L;

    /**
     * One logger category, named after this class, serves every subclass. processDone does nothing
     * by default, so subclasses need only implement notify.
     */
    protected static Logger logger = Logger.getLogger(AbstractIOService.class);

    /**
     * Abstract method which should be implemented by the IO services in order
     * to get the received messages
     * 
     * @param msg
     *            received message
     */
    @Override
    public abstract void notify(IntegrationMessage msg);

    /**
     * Callback method for returning the <code>IO</code> processing results
     * 
     * @param from
     *            from calling service
     * @param msg
     *            result message
     */
    @Override
    public void processDone(String from, IntegrationMessage msg) {
    }

}
