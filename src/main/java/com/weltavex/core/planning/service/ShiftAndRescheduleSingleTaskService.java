/*
 * Shifts one task and reschedules through ShiftAndRescheduleSingleTaskCommand. It reuses the
 * Argument and getArgumentInstance of ShiftTaskService, so callers pass a task locator and a
 * relative timeShift. The planning-state guard matches the parent class. What differs is the
 * command used and a warning that is read from the command after commit.
 */
package com.weltavex.core.planning.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.planning.command.ShiftAndRescheduleSingleTaskCommand;

public class ShiftAndRescheduleSingleTaskService extends ShiftTaskService
{

    private static final long serialVersionUID = 1L;

    @Override
    public ServiceResult doService(ServiceArgument argument) throws Exception
    {
        Argument arg = (Argument)argument;

        Workflow workflow = (Workflow)FeatherliteAgent.getRootObject(arg.taskLocator);
        Task task = (Task)FeatherliteAgent.getChildElement(workflow, arg.taskLocator);

        PlanningState state = task.getState();
        // A task in PLANNED, or in any state comparing below it, may be shifted. A later state
        // throws an RSPException carrying the task id and current state as properties, and nothing
        // is queued.
        if (state.compareTo(PlanningState.PLANNED) > 0)
        {
            String message = "Task " + task.getId() + " is in state " + state.toString()
             + " and cannot be shifted.";
            RSPException ex = new RSPException(message, "rsp.gantt.shiftTaskAction");
            ex.addProperty("taskId", task.getId());
            ex.addProperty("currentState", state.toString());
            throw ex;
        }

        RSPTransaction tx = FeatherliteAgent.getTransaction(this);
        
        ShiftAndRescheduleSingleTaskCommand cmd = new ShiftAndRescheduleSingleTaskCommand();
        cmd.setTask(task);
        cmd.setTimeShift(arg.timeShift);
        tx.addCommand(cmd);
        
        tx.commit();
        
        // The warning is read only after commit. A non-null warning is thrown as an RSPException
        // with the warning as its message, so the caller gets no success result in that case.
        String warning = cmd.getWarning();
        if (warning != null)
        {
            throw new RSPException(warning, "rsp.message", "message", warning);
        }
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

}
