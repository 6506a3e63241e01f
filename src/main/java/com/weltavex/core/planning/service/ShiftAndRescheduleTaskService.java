/*
 * Shifts a task by a relative amount and reschedules through ShiftAndRescheduleTaskCommand,
 * reusing ShiftTaskService's Argument of task locator and timeShift. The same planning-state guard
 * rejects tasks past PLANNED before anything is queued. After commit, a warning set on the command
 * is thrown as an RSPException instead of returning SUCCESS.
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
import com.weltavex.core.planning.command.ShiftAndRescheduleTaskCommand;

public class ShiftAndRescheduleTaskService extends ShiftTaskService
{

    private static final long serialVersionUID = 1L;

    @Override
    public ServiceResult doService(ServiceArgument argument) throws Exception
    {
        Argument arg = (Argument)argument;

        Workflow workflow = (Workflow)FeatherliteAgent.getRootObject(arg.taskLocator);
        Task task = (Task)FeatherliteAgent.getChildElement(workflow, arg.taskLocator);

        PlanningState state = task.getState();
        // Same rule as ShiftTaskService: PLANNED and earlier states pass, and any state comparing
        // above PLANNED is rejected with the task id and state attached.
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
        
        ShiftAndRescheduleTaskCommand cmd = new ShiftAndRescheduleTaskCommand();
        cmd.setTask(task);
        cmd.setTimeShift(arg.timeShift);
        tx.addCommand(cmd);
        
        // The catch rethrows the same exception unchanged, so a failing commit propagates to the
        // caller and the warning check below is not reached.
        try
        {
            tx.commit();
        }
        catch (Exception e)
        {
            throw e;
        }

        // The warning text serves as both the exception message and its "message" property; a null
        // warning means success.
        String warning = cmd.getWarning();
        if (warning != null)
        {
            throw new RSPException(warning, "rsp.message", "message", warning);
        }
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

}
