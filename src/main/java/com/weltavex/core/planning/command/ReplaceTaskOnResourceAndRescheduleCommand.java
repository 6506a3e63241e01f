package com.weltavex.core.planning.command;

import com.weltavex.core.base.command.ReplaceTaskOnResourceCommand;
import com.weltavex.core.base.command.SetTaskOnResourceCommand;
import com.weltavex.core.base.command.SetToCreatedCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.TimeDirection;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.control.command.RollbackWorkflowToTaskCommand;
import com.weltavex.core.planning.policy.OrderingRestrictorFactory;
import com.weltavex.core.planning.policy.PlacementResult;

/**
 * Command to replace a task by rolled back at an earlier state on another
 * resource. After that planning of all following elements.
 */
public class ReplaceTaskOnResourceAndRescheduleCommand
extends ReplaceTaskOnResourceCommand {

	/**
	 * Let the super class to check the state of the processing order.
	 * If the the state is correct the method will roll back workflow to
	 * the task. After that set the task to created and set it on another
	 * resource.
	 * At last planning the task and following elements.
	 */
	@Override
	public void doCommand() {
		// Throws before anything is changed if the processing state does not allow the move.
		checkOrderProcessingState();
		final StringParameter dirParam = (StringParameter)
								task.getObjectiveBy(
										"direction");
		final String planningDirection = dirParam.getValue();
		logger.info("assign task " + task.getLocator()
				+ " to " + targetResource
				+ " and reschedule dependent elements in direction "
				+ dirParam.getValue());
		// The rollback runs first, so the task and its following elements are no longer planned
		// when the task is moved.
		final RollbackWorkflowToTaskCommand rollback =
		new RollbackWorkflowToTaskCommand();
        rollback.setTask(task);
        rollback.setDirection(planningDirection);
		rollback.doCommand();

		// Task must be in state created, if we update following workflow...
		final SetToCreatedCommand c = new SetToCreatedCommand();
		c.setTask(task);
		c.doCommand();

		// The resource is changed only once the task is back in CREATED.
		final SetTaskOnResourceCommand setTaskOnResourceCommand =
			new SetTaskOnResourceCommand();
		setTaskOnResourceCommand.setTask(task);
		setTaskOnResourceCommand.setNewResource(targetResource);
		setTaskOnResourceCommand.doCommand();

		final Workflow pWF = task.getParent();
		// Refreshed so the planning horizon below reflects the rollback and the resource change.
		pWF.refresh();

		TimeInterval planningHorizon =
		task.getTimeRelation().getPlanningHorizon(task, planningDirection);
		// Pins the horizon to the task's current start (forward) or end (backward), so the task
		// cannot be placed before or after its old position. Other direction values leave the
		// horizon as computed.
		if (TimeDirection.isForward(planningDirection)) {
			planningHorizon.setLower(task.getStart());
		} else
			if (TimeDirection.isBackward(planningDirection)) {
				planningHorizon.setUpper(task.getEnd());
		}

		PlacementResult placementResult = null;
		// With parallel time ordering the whole parent is replanned instead of the single task.
		if (!OrderingRestrictorFactory.isParallelPlanning(
				task.getParent().getTimeOrdering())) {
			placementResult = planTask(task,
				planningHorizon,
				null,
				false,
				true,
				dirParam.getValue(),
				true);
		} else {
			placementResult = planSubworkflow(
							task.getParent(),
                            planningHorizon,
                            false,
                            true,
                            dirParam.getValue(),
                            true);
		}
       
		// On FAILURE the rollback and resource change have already been done, and undo() only
		// logs.
		if (placementResult.getStatus() == PlacementResult.FAILURE) {
			logger.error(placementResult.getMessage());
			throw new RSPException(placementResult.getMessage(),
					"rsp.message",
					"message",
					placementResult.getMessage());
		}

		pWF.refresh();
		// Replans the top-level workflow so elements rolled back above get placed again.
		// PlanWorkflowCommand throws on a failed placement by default.
		final PlanWorkflowCommand planWorkflowCommand = new PlanWorkflowCommand();
		final Workflow wkfl = task.getTopLevelWorkflow();
		planWorkflowCommand.setWorkflow(wkfl);
		planWorkflowCommand.doCommand();

		//update filter for resources
		TransactionThreadLocal.getTransaction().getFilter().update(initialResource);
		TransactionThreadLocal.getTransaction().getFilter().update(targetResource);
		
	}

	/**
	 * Does nothing but log a warning!
	 */
	@Override
	public void undo() {
		logger.warn(
		"this command cannot be undone without breaking the data consistency!");
	}
}
