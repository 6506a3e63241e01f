/*
 * Changes a task's quantity objective and reschedules its workflow in one transaction. doService
 * resolves the workflow from the task locator, then the task inside it, and throws an RSPException
 * if either is absent. It then queues four commands on the service's transaction in a fixed order:
 * roll the workflow back to the task, set the task to created, set the new quantity and replan the
 * whole workflow. It commits once at the end.
 */
package com.weltavex.core.planning.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.SetTaskQuantityObjectiveCommand;
import com.weltavex.core.base.command.SetToCreatedCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.control.command.RollbackWorkflowToTaskCommand;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.planning.command.PlanWorkflowCommand;

public class SetTaskQuantityObjectiveAndRescheduleService extends AbstractService
{

    private static final long serialVersionUID = 1L;

    /**
     * Inner class, so instances are created through getArgumentInstance on a service object;
     * newQuantity is handed to the quantity command unchanged.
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
    public ServiceResult doService(ServiceArgument argument) throws Exception
    {
        Argument arg = (Argument)argument;

        // The locator's root object is taken as the workflow, and the task is then looked up as
        // its child through the same locator.
        Workflow workflow = (Workflow)FeatherliteAgent.getRootObject(arg.taskLocator);
        if (workflow == null)
        {
            throw new RSPException("workflow is missing", "$something is null!", "$something", "workflow " + arg.taskLocator);
        }

        Task task = (Task)FeatherliteAgent.getChildElement(workflow, arg.taskLocator);
        if (task == null)
        {
            throw new RSPException("task is missing", "$something is null!", "$something", "task");
        }
        
        RSPTransaction tx = FeatherliteAgent.getTransaction(this);
        RollbackWorkflowToTaskCommand rollbackCommand = new RollbackWorkflowToTaskCommand();
        rollbackCommand.setTask(task);
        // The rollback direction comes from the task's "direction" objective, which must be a
        // StringParameter; any other type fails the cast before any command is queued.
        rollbackCommand.setDirection(((StringParameter) task.getObjectiveBy("direction")).getValue());
        tx.addCommand(rollbackCommand);

        SetToCreatedCommand createdCommand = new SetToCreatedCommand();
        createdCommand.setTask(task);
        tx.addCommand(createdCommand);

        final SetTaskQuantityObjectiveCommand quantityCommand = new SetTaskQuantityObjectiveCommand();
        quantityCommand.setTask(task);
        quantityCommand.setQuantity(arg.newQuantity);
        tx.addCommand(quantityCommand);
        
        // Replanning covers the whole workflow, not just the task, and is added after the quantity
        // command, so it comes last in the transaction's command list.
        PlanWorkflowCommand planCommand = new PlanWorkflowCommand();
        planCommand.setWorkflow(workflow);
        tx.addCommand(planCommand);
        
        
        tx.commit();
        
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

}
