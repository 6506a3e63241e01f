package com.weltavex.core.planning.command;

import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.exception.runtime.PlacementException;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.planning.policy.OrderingRestrictorFactory;
import com.weltavex.core.planning.policy.PlacementResult;

import java.util.Collections;
import java.util.List;

/**
 * A command to plan in the given planning direction the very next only
 * <em>unplanned</em> element of the {@link Workflow}.
 * <p>
 * If the {@link #workflow} is already planned, PlanWorkflowStepCommand does
 * nothing.
 * </p>
 */
public class PlanWorkflowStepCommand extends AbstractCommand {

	protected Workflow workflow;

	/**
	 * @return Returns the workflow.
	 */
	public Workflow getWorkflow() {
		return workflow;
	}

	/**
	 * Sets the {@link #workflow}.
	 *
	 * @param workflow The workflow to set.
	 */
	public void setWorkflow(final Workflow workflow) {
		this.workflow = workflow;
	}

	/**
	 * Plan in the given planning direction the very next only
	 * <em>unplanned</em> element of the {@link #workflow}.
	 * <p>
	 * If the time ordering of the element's parent workflow requires
	 * parallel planning, the complete parent workflow is planned; otherwise
	 * only the element itself. After that element or set of elements is
	 * planned, the method is finished.</p>
	 *
	 * @throws PlacementException if planning of a task of the workflow
	 * 						has status failed.
	 */
	@Override
	public void doCommand() {

		lockObject(workflow);
		// For "backward" the list is reversed, so the loop meets the next unplanned element in
		// planning direction first.
		final List<Task> tasks = workflow.getElementsFlatList();
		final StringParameter dirParam =
		(StringParameter) workflow.getObjectiveBy
										("direction");
		// The workflow must carry a "direction" objective with a non-null value. Any value other
		// than "backward" keeps the flat order.
		final String planningDirection = dirParam.getValue();
		if (planningDirection.equals("backward")) {
			Collections.reverse(tasks);
		}
		PlacementResult placementResult = null;

		for (final Task task : tasks) {
			// Relies on the state order: PLANNED and every later state count as done.
			if (task.getState().compareTo(PlanningState.PLANNED) >= 0) {
				continue;
			}
			final Workflow parentWorkflow = task.getParent();
			// Under parallel time ordering the element cannot be placed alone, so its whole parent
			// workflow is planned in one call.
			if (OrderingRestrictorFactory.isParallelPlanning
					(parentWorkflow.getTimeOrdering())) {
				logger.info("Element " + task.getId()
						+ " named " + task.getName()
						+ " requires parallel planning: "
						+ "scheduling the complete workflow "
						+ parentWorkflow.getId() + " with name " +
												parentWorkflow.getName());
				final TimeInterval planningHorizon = parentWorkflow.
													getTimeRelation().
															getPlanningHorizon(
																parentWorkflow,
																planningDirection);
				placementResult = ParallelWorkflowPlanning.
											planSubworkflow(parentWorkflow,
												planningHorizon,
												planningDirection,
												true);
			} else {
				logger.info("Trying to plan workflow element "
							+ task.getId()
							+ " named "
							+ task.getName());
				final TimeInterval planningHorizon = task.getTimeRelation().
										getPlanningHorizon
											(task, planningDirection);
				placementResult = WorkflowPlanning.planTask(task,
						planningHorizon,
						null,
						false,
						true,
						planningDirection,
						true);
			}

			// A null result is not treated as a failure.
			if (placementResult != null
					&& placementResult.getStatus()
					== PlacementResult.FAILURE) {
				logger.info("planning failed for workflow element "
							+ task.getId()
							+ " named "
							+ task.getName());

				throw new PlacementException(task,
												placementResult.getMessage(),
												null);
			}

			// Only the first unplanned element is handled per call. If every element is already
			// planned, nothing happens.
			return;
		}
	}

	/**
	 * Does nothing but log a warning; this command cannot be undone.
	 */
	@Override
	public void undo() {
		logger.warn("this command cannot be undone without breaking "
				+ "the data consistency!");
	}
}
