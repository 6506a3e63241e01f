/*
 * Resolves an agent object from a locator string and logs the request, the resolved locator and
 * the object's XML, returning that XML as the result message; when nothing is found it returns a
 * warning instead.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.helper.Locator;

public class LogAgentObjectByLocatorService
extends AbstractService
{
    private static final long serialVersionUID = 1L;
    
    public ServiceResult doService(final ServiceArgument argument) throws Exception {
        final Argument arg = (Argument)argument;
        final Locator l = new Locator(arg.locator);
        final IAgentObject obj = FeatherliteAgent.getAgentObject(l);
        if (obj == null) {
            final String msg = "object located by " + l.toString() + " not found.";
            logger.info(msg);
            return new SimpleServiceResult(ServiceResult.WARNING, msg);
        }
        logger.info("request is: " + arg.locator);
        logger.info("result is: " + obj.getLocator());
        logger.info(obj.toDom().asXML());
        return new SimpleServiceResult(ServiceResult.SUCCESS, obj.toDom().asXML());
    }
    
    public Argument getArgumentInstance() {
        return new Argument();
    }
    
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;
        public String locator;
    }
}
