/*
 * Changes the duration objective of a task found by locator, then replans in one of two ways
 * chosen by the reschedule flag. Both branches queue their commands on one transaction in a fixed
 * order and commit once. Without reschedule, the task is set to created, given the new duration
 * and rescheduled on its own in the given direction. With reschedule, the workflow is first rolled
 * back to the task, the same two task steps follow, and the whole workflow is planned again in
 * that direction.
 */
package com.weltavex.core.planning.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.SetTaskDurationObjectiveCommand;
import com.weltavex.core.base.command.SetToCreatedCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.control.command.RollbackWorkflowToTaskCommand;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.planning.command.PlanWorkflowCommand;
import com.weltavex.core.planning.command.RescheduleSingleTaskCommand;

public class SetTaskDurationObjectiveAndRescheduleService extends AbstractService {

  private static final long serialVersionUID = 1L;
  
  public class Argument implements ServiceArgument {
    private static final long serialVersionUID = 1L;
    public Locator taskLocator;
    public long newDuration;
    public String direction;
    public boolean reschedule;
  }
  
  @Override
  public Argument getArgumentInstance() {
    return new Argument();
  }

  @Override
  public ServiceResult doService(ServiceArgument argument) throws Exception {
    Argument args = (Argument) argument;
    Workflow workflow = (Workflow) FeatherliteAgent.getRootObject(args.taskLocator);
    // Both lookups fail early with an RSPException before a transaction is fetched, so a bad
    // locator queues nothing.
    if (workflow == null) 
      throw new RSPException("workflow is missing", "$something is null!", "$something", "workflow " + args.taskLocator);
    Task task = (Task) FeatherliteAgent.getChildElement(workflow, args.taskLocator);
    if (task == null)
      throw new RSPException("task is missing", "$something is null!", "$something", "task");
    
    RSPTransaction tx = FeatherliteAgent.getTransaction(this);
    // Example: reschedule false with newDuration 3600 queues SetToCreated,
    // SetTaskDurationObjective(3600) and RescheduleSingleTask(direction), three commands in that
    // order.
    if (!args.reschedule) {
      SetToCreatedCommand setToCreatedCommand = new SetToCreatedCommand();
      setToCreatedCommand.setTask(task);
      // The task is reset to created before its duration is changed, and the same order is kept in
      // both branches.
      tx.addCommand(setToCreatedCommand);
      
      SetTaskDurationObjectiveCommand setTaskDurationObjectiveCommand = new SetTaskDurationObjectiveCommand();
      setTaskDurationObjectiveCommand.setTask(task);
      setTaskDurationObjectiveCommand.setDuration(args.newDuration);
      tx.addCommand(setTaskDurationObjectiveCommand);
      
      RescheduleSingleTaskCommand command = new RescheduleSingleTaskCommand();
      command.setTask(task);
      command.setDirection(args.direction);
      tx.addCommand(command);
    }
    else {
      // Queued first in this branch, so the task reset, the duration change and the full plan all
      // come after the rollback to this task.
      RollbackWorkflowToTaskCommand rollbackWorkflowToTaskCommand = new RollbackWorkflowToTaskCommand();
      rollbackWorkflowToTaskCommand.setTask(task);
      rollbackWorkflowToTaskCommand.setDirection(args.direction);
      tx.addCommand(rollbackWorkflowToTaskCommand);
      
      SetToCreatedCommand setToCreatedCommand = new SetToCreatedCommand();
      setToCreatedCommand.setTask(task);
      tx.addCommand(setToCreatedCommand);
      
      SetTaskDurationObjectiveCommand setTaskDurationObjectiveCommand = new SetTaskDurationObjectiveCommand();
      setTaskDurationObjectiveCommand.setTask(task);
      setTaskDurationObjectiveCommand.setDuration(args.newDuration);
      tx.addCommand(setTaskDurationObjectiveCommand);
      
      PlanWorkflowCommand planWorkflowCommand = new PlanWorkflowCommand();
      planWorkflowCommand.setWorkflow(workflow);
      // Gets the same direction as the rollback; no failure flag is set on this plan command.
      planWorkflowCommand.setDirection(args.direction);
      tx.addCommand(planWorkflowCommand);
    }
    // One commit covers three commands in the first branch and four in the second.
    tx.commit();
    return new SimpleServiceResult(ServiceResult.SUCCESS);
  }

}
