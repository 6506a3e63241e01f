/*
 * Resolves the argument's locator, requires the result to be a Task, and commits a
 * ScrollWorkflowToTaskCommand carrying that task and the requested planning state. The scrolling
 * itself is done by the command; this service only checks the target and commits it.
 */
package com.weltavex.core.control.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.control.command.ScrollWorkflowToTaskCommand;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.i18n.RSPMessages;

/**
 * <p>
 * ScrollWorkflowToTaskService scrolls the workflow to the task passed by the taskLocator in the
 * state given by taskState.
 * </p>
 */
public class ScrollWorkflowToTaskService extends AbstractService
{
    private static final long serialVersionUID = 1L;

    @Override
    public ServiceResult doService(ServiceArgument argument) throws Exception
    {
        Argument arg = (Argument) argument;
        IAgentObject object = FeatherliteAgent.getChildElement(arg.taskLocator);
        // instanceof is also false for null, so an unresolved locator is reported with the same
        // "is not a Task" message.
        if (!(object instanceof Task))
        {
            throw RSPMessages.newRspMsgEx(new StringBuilder().append(arg.taskLocator.toString())
                    .append(" is not a Task!").toString());
        }
        Task task = (Task) object;
        ScrollWorkflowToTaskCommand command = new ScrollWorkflowToTaskCommand();
        // taskState is passed to the command unchecked, exactly as the caller set it.
        command.setPlanningState(arg.taskState);
        command.setTask(task);
        RSPTransaction transaction = FeatherliteAgent.getTransaction(this.getClass());
        transaction.addCommand(command);
        transaction.commit();
        return new SimpleServiceResult();
    }

    @Override
    public Argument getArgumentInstance()
    {
        return new Argument();
    }

    /**
     * taskLocator addresses the task, and taskState is the state the workflow is scrolled to for
     * that task.
     */
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;

        public Locator taskLocator;
        public PlanningState taskState;
    }
}
