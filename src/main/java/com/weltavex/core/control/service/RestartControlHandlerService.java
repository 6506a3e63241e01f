/*
 * Stops the control handler unless it is already stopped, rolls back every workflow in the
 * workflow map, commits, and starts the handler again. All rollback commands are committed before
 * runRSP, so the handler resumes on rolled-back workflows. If the handler still reports STARTED
 * after the stop attempt, no rollback or restart happens and only the empty transaction is
 * committed.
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
import com.weltavex.core.control.command.RollbackWorkflowCommand;
import com.weltavex.core.control.handler.ControlHandler;
import com.weltavex.core.control.handler.ControlHandlerState;

public class RestartControlHandlerService extends AbstractService
{
    private static final long serialVersionUID = 1L;


    public Argument getArgumentInstance()
    {
        return new Argument();
    }

    public ServiceResult doService(ServiceArgument argument)
    {
        // Opened first so that both branches below can commit it; in the already-started branch it
        // holds no commands.
        RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
        ControlHandler control = RSPContainerHelper.getControlHandler(true);
        // Stop Control Handler
        if (control.getState() == ControlHandlerState.STOPPED)
        {
            logger.warn("The control handler is stopped already.");
        }
        else
        {
            control.stopRSP();
        }
        // Restart Control Handler
        if (control.getState() != ControlHandlerState.STARTED)
        {
            // 1.) Roll back all workflows
            for (Workflow workflow : RSPContainerHelper.getWorkflowMap(true).asList())
            {
                RollbackWorkflowCommand cmd = new RollbackWorkflowCommand();
                cmd.setWorkflow(workflow);
                transaction.addCommand(cmd);
            }
            // 2.) Persist changes before the handler runs again.
            transaction.commit();
            control.runRSP();
        }
        else
        {
            logger.warn("The control handler is already started.");
            // 2.) Persist changes
            transaction.commit();
        }
        // 3.) Return
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

    /**
     * Carries no fields, and doService does not read its argument.
     */
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;
    }
}
