/*
 * Looks up a workflow by id in the container's workflow map, wraps it in an EvictWorkflowCommand
 * and commits that single command in its own transaction, returning an empty SimpleServiceResult.
 */
package com.weltavex.core.control.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.control.command.EvictWorkflowCommand;

public class EvictWorkflowService extends AbstractService
{
    private static final long serialVersionUID = 1L;


    @Override
    public ServiceResult doService(ServiceArgument argument) throws Exception
    {
        Argument arg = (Argument) argument;
        Workflow workflow =
                RSPContainerHelper.getWorkflowMap(true).getEntryBy(arg.workflowId);
        EvictWorkflowCommand cmd = new EvictWorkflowCommand();
        cmd.setWorkflow(workflow);
        // The transaction is requested under this class's name, and the eviction command only
        // takes effect when commit is called below.
        RSPTransaction transaction =
                FeatherliteAgent.getTransaction(EvictWorkflowService.class.getName());
        transaction.addCommand(cmd);
        transaction.commit();
        return new SimpleServiceResult();
    }

    @Override
    public Argument getArgumentInstance()
    {
        return new Argument();
    }

    /**
     * Filled in by the caller; workflowId is the key passed to the workflow map lookup.
     */
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;
        public String workflowId;
    }
}
