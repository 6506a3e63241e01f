/*
 * Registers a policy implementation class, given by its name, with the policy handler under the
 * type and key taken from the argument.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.policy.Policy;
import com.weltavex.core.helper.ClassLoadingHelper;
import com.weltavex.core.i18n.RSPMessages;

public class LoadPolicyService
extends AbstractService
{
    private static final long serialVersionUID = 1L;
    
    public ServiceResult doService(final ServiceArgument argument) throws Exception {
        final Argument arg = (Argument)argument;
        // Only impl is checked; type and key are passed on as given, including null.
        if (arg.impl == null || arg.impl.isEmpty()) {
            throw RSPMessages.newRspMsgEx("argument impl missing");
        }
        // The name is resolved against Policy as the expected base type, and registration happens
        // only after that lookup returns.
        final Class impl = ClassLoadingHelper.getClassByName(Policy.class, arg.impl);
        RSPContainerHelper.getPolicyHandler(true).setPolicy(arg.type, arg.key, impl);
        return new SimpleServiceResult();
    }
    
    public Argument getArgumentInstance() {
        return new Argument();
    }
    
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;
        public String type;
        public String key;
        public String impl;
    }
}
