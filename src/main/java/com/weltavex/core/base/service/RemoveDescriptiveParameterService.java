/*
 * Removes one descriptive parameter, found by locator, from its parent element through a
 * transaction that holds a single command.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.RemoveDescriptiveParameterCommand;
import com.weltavex.core.base.model.DescriptiveElement;
import com.weltavex.core.base.model.DescriptiveParameter;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

public class RemoveDescriptiveParameterService
extends AbstractService
{
    private static final long serialVersionUID = 1L;
    
    public Argument getArgumentInstance() {
        return new Argument();
    }
    
    public ServiceResult doService(final ServiceArgument argument) {
        final Argument arg = (Argument)argument;
        // The locator must address a DescriptiveParameter, or the cast fails; a lookup that
        // returns null fails at getParent.
        final DescriptiveParameter param = (DescriptiveParameter)FeatherliteAgent.getAgentObject(arg.locator);
        final DescriptiveElement elem = param.getParent();
        final RemoveDescriptiveParameterCommand cmd = new RemoveDescriptiveParameterCommand();
        // The command gets the parent element and the parameter id rather than the parameter
        // object, so removal is by id within that element.
        cmd.setElement(elem);
        cmd.setParameterId(param.getId());
        final RSPTransaction tr = FeatherliteAgent.getTransaction(this);
        tr.addCommand(cmd);
        tr.commit();
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }
    
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;
        public Locator locator;
    }
}
