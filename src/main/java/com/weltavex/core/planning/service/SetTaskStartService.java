/*
 * Moves a task to an absolute start time by turning it into a relative shift. doService resolves
 * the workflow and task from the locator, subtracts the task's current start from the requested
 * start, and commits one ShiftTaskCommand with that difference. Unlike ShiftTaskService, it does
 * not check the task's planning state before shifting.
 */
package com.weltavex.core.planning.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.planning.command.ShiftTaskCommand;

/**
 * sets the start time of a task by shifting it.
 */
public class SetTaskStartService extends AbstractService
{

    private static final long serialVersionUID = 1L;

    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;

        public Locator            taskLocator;
        public long               newStart;
    }

    @Override
    public Argument getArgumentInstance()
    {
        return new Argument();
    }

    @Override
    public ServiceResult doService(ServiceArgument argument)
    {
        Argument arg = (Argument)argument;

        Workflow workflow = (Workflow)FeatherliteAgent.getRootObject(arg.taskLocator);
        Task task = (Task)FeatherliteAgent.getChildElement(workflow, arg.taskLocator);

        long oldStart = task.getStart();
        // Example: a task starting at 1000 with newStart 1600 gets a shift of 600; newStart 400
        // gives -600, and a newStart equal to the current start gives 0.
        long timeShift = arg.newStart - oldStart;

        final ShiftTaskCommand command = new ShiftTaskCommand();
        command.setTask(task);
        command.setTimeShift(timeShift);

        RSPTransaction tx = FeatherliteAgent.getTransaction(this);
        tx.addCommand(command);
        tx.commit();

        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

}
