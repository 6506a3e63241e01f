/*
 * Shifts a single task in time by a relative amount, after checking that its planning state still
 * allows it. doService resolves the workflow from the task locator and the task within it, rejects
 * tasks past PLANNED, then commits one ShiftTaskCommand on the service's transaction. The two
 * shift-and-reschedule services extend this class and reuse its Argument.
 */
package com.weltavex.core.planning.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.planning.command.ShiftTaskCommand;

/**
 * shifts a single task in time.
 * 
 */
public class ShiftTaskService extends AbstractService
{

    private static final long serialVersionUID = 1L;

    /**
     * timeShift is relative to the task's current position; positive, negative and zero values are
     * passed to the command as given.
     */
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;

        public Locator            taskLocator;
        public long               timeShift;
    }

    @Override
    public Argument getArgumentInstance()
    {
        return new Argument();
    }

    @Override
    public ServiceResult doService(ServiceArgument argument) throws Exception
    {
        Argument arg = (Argument)argument;

        Workflow workflow = (Workflow)FeatherliteAgent.getRootObject(arg.taskLocator);
        Task task = (Task)FeatherliteAgent.getChildElement(workflow, arg.taskLocator);

        PlanningState state = task.getState();
        // Only states comparing above PLANNED are refused, while PLANNED and earlier states pass.
        // A refused task raises an exception carrying the task id and current state, and no
        // command is created.
        if (state.compareTo(PlanningState.PLANNED) > 0)
        {
            String message = "Task " + task.getId() + " is in state " + state.toString()
             + " and cannot be shifted.";
            RSPException ex = new RSPException(message, "rsp.gantt.shiftTaskAction");
            ex.addProperty("taskId", task.getId());
            ex.addProperty("currentState", state.toString());
            throw ex;
        }

        final ShiftTaskCommand command = new ShiftTaskCommand();
        command.setTask(task);
        command.setTimeShift(arg.timeShift);

        RSPTransaction tx = FeatherliteAgent.getTransaction(this);
        tx.addCommand(command);
        tx.commit();

        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

}
