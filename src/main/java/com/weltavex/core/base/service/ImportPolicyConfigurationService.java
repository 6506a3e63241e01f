/*
 * Loads a policy configuration from the file named in the argument into the policy handler and
 * reports plain success; any exception from loading propagates to the caller.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.RSPContainerHelper;

public class ImportPolicyConfigurationService
extends AbstractService
{
    private static final long serialVersionUID = 1L;
    
    public ServiceResult doService(final ServiceArgument argument) throws Exception {
        final Argument arg = (Argument)argument;
        RSPContainerHelper.getPolicyHandler(true).loadConfiguration(arg.filename);
        return new SimpleServiceResult();
    }
    
    public Argument getArgumentInstance() {
        return new Argument();
    }
    
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;
        public String filename;
    }
}
