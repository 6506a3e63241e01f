/*
 * Moves one workflow element a step within its parent workflow by queuing a move command in a
 * transaction and committing it. The same locator is used first to find the root workflow and then
 * to find the element inside it.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.MoveWorkflowElementCommand;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

public class MoveWorkflowElementService
extends AbstractService
{
    private static final long serialVersionUID = 1L;
    
    public ServiceResult doService(final ServiceArgument argument) throws Exception {
        final Argument arg = (Argument)argument;
        final Workflow wfl = (Workflow)FeatherliteAgent.getRootObject(arg.locator);
        // The locator must point at a workflow element rather than the workflow itself, or the
        // cast to WorkflowElement fails.
        final WorkflowElement element = (WorkflowElement)FeatherliteAgent.getChildElement(wfl, arg.locator);
        final Workflow parent = element.getParent();
        // The commit is in a finally block, so it runs even if building the command throws, and
        // then the transaction may be committed without the move command.
        final RSPTransaction tr = FeatherliteAgent.getTransaction(this);
        try {
            final MoveWorkflowElementCommand mov = new MoveWorkflowElementCommand();
            mov.setDown(arg.down);
            mov.setElement(element);
            mov.setParent(parent);
            tr.addCommand(mov);
        }
        finally {
            tr.commit();
        }
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }
    
    public Argument getArgumentInstance() {
        return new Argument();
    }
    
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;
        public Locator locator;
        public boolean down;
        
        /**
         * down defaults to false, so callers must set it to move the element downward.
         */
        public Argument() {
            this.down = false;
        }
    }
}
