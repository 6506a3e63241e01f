/*
 * Replaces a task's quantity through a single CorrectTaskQuantityCommand, without rolling back or
 * replanning the workflow. doService finds the workflow from the task locator and the task within
 * it, then commits the one command on the service's transaction and returns SUCCESS.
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
import com.weltavex.core.planning.command.CorrectTaskQuantityCommand;

/**
 * changes the quantity of a task.
 */
public class SetTaskQuantityService extends AbstractService
{

    private static final long serialVersionUID = 1L;

    /**
     * Argument is an inner class, so it is created through getArgumentInstance; newQuantity goes
     * to the command as given, with no range check in this class.
     */
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;

        public Locator            taskLocator;
        public double             newQuantity;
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

        final CorrectTaskQuantityCommand command = new CorrectTaskQuantityCommand();
        command.setTask(task);
        command.setQuantity(arg.newQuantity);

        // The command is fully built before the transaction is fetched for this service, so only
        // the finished command is added before commit.
        RSPTransaction tx = FeatherliteAgent.getTransaction(this);
        tx.addCommand(command);
        tx.commit();

        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

}
