/*
 * Checks that the task addressed by the argument's locator has reached at least the EXECUTION
 * planning state, and then adds an EvictTaskToStopCommand to the control handler instead of
 * committing it in a transaction. The workflow is resolved first from the locator's root, and the
 * task is then looked up inside that workflow. A task still before EXECUTION is rejected with an
 * RSPException whose properties carry the locator, the current state and the target STOPPED state.
 */
package com.weltavex.core.control.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.control.command.EvictTaskToStopCommand;
import com.weltavex.core.control.handler.ControlHandler;

public class EvictTaskToStopService extends AbstractControllingState
{
    private static final long serialVersionUID = 1L;


    public EvictTaskToStopService()
    {
    }

    @Override
    public ServiceResult doService(ServiceArgument argument)
    {
        final Argument arg = (Argument) argument;
        final Workflow workflow = (Workflow) FeatherliteAgent.getRootObject(arg.locator);
        final Task task = (Task) FeatherliteAgent.getChildElement(workflow, arg.locator);
        final PlanningState currentState = task.getState();
        // States ordered before EXECUTION are rejected; EXECUTION itself and every state ordered
        // after it go on to the command.
        if (currentState.compareTo(PlanningState.EXECUTION) < 0)
        {
            // Task has not reached the execution state yet
            final String message = new StringBuilder().append("Task ").append(task.getId()).append(" of order net ")
                    .append(task.getOrderNetId()).append(" is in state ").append(currentState)
                    .append(" and cannot be switched to state ").append(PlanningState.STOPPED).toString();
            RSPException ex = new RSPException(message, "rsp.execution.evictToState");
            ex.addProperty("locator", task.getLocator().toString());
            ex.addProperty("currentState", currentState.toString());
            ex.addProperty("targetState", PlanningState.STOPPED.toString());
            throw ex;
        }
        EvictTaskToStopCommand command = new EvictTaskToStopCommand();
        command.setTask(task);
        // The command goes to the control handler rather than through a transaction commit, so the
        // success returned below only means the command was added there.
        ControlHandler controlHandler = RSPContainerHelper.getControlHandler(true);
        controlHandler.addCommand(command);
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

}
