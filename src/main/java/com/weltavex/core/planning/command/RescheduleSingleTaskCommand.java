package com.weltavex.core.planning.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.Command;
import com.weltavex.core.base.command.SetToCreatedCommand;
import com.weltavex.core.base.command.SetToPlannedCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.handler.ObserverHandler;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.policy.TimeRelation;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.navigator.DependentElementInDirectionNavigator;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.planning.helper.TaskScheduleUndoData;
import com.weltavex.core.planning.policy.PlacementPolicy;
import com.weltavex.core.planning.policy.PlacementResult;
import com.weltavex.core.planning.policy.placement.DefaultPlacementResult;

import java.util.List;

/**
 * <code>RescheduleSingleTaskCommand</code> is used to change a task in a
 * workflow of an order. The command replans the task in the given direction
 * and checks if the dependent elements still lie within their planning
 * horizons.
 */
public class RescheduleSingleTaskCommand extends WorkflowPlanning
										implements Command {

	/**
	 * The planning direction used for rescheduling.
	 */
	protected String direction;

	/**
	 * Store relevant data from the current task values, which should be
	 * preserved to handle failure during planning.
	 */
	protected TaskScheduleUndoData undoData;

	/**
	 * Reschedule the task of the RescheduleSingleTaskCommand.
	 *
	 * @throws RSPException if the task cannot be planned or a dependent
	 * 			element would violate its time relations.
	 */
	public void doCommand() {

		// Save task information in the task to enable undo on exception
		undoData = new TaskScheduleUndoData(task);

		// Runs after the snapshot, so undo() has data even if this check throws.
		checkOrderProcessingState();
		logger.info("Shift and reschedule the task "
					+ task.getLocator());

		// task must be set to created before it is planned again.
		final SetToCreatedCommand c =
			new SetToCreatedCommand();
		// planTask expects the task in CREATED, so it is reset first.
		c.setTask(task);
		c.doCommand();

		final Workflow pWF = task.getParent();
		// Refreshed so the planning horizon is computed from the task's reset state.
		pWF.refresh();
		TimeInterval planningHorizon =
			task.getTimeRelation().getPlanningHorizon(task, direction);
		PlacementResult placementResult = null;
		placementResult = planTask(task,
				planningHorizon,
				null,
				false,
				true,
				direction,
				true);

		// On FAILURE the task keeps whatever planTask left, and undo() restores it
		// from undoData.
		if (placementResult.getStatus() == PlacementResult.FAILURE) {
			logger.error(placementResult.getMessage());
			throw new RSPException(placementResult.getMessage(),
								"rsp.message",
								"message",
								placementResult.getMessage());
		}

		// Dependent elements are only checked, not replanned. The first one outside its horizon
		// aborts the command.
		for (final WorkflowElement elem : getDependentElements(direction)) {
			// skip elements in the same group as the task
			if (!(pWF == elem.getParent()
					&& pWF.getType().equals("Group"))) {

				// Siblings of the task inside a "Group" parent are not checked.
				final TimeRelation policy = elem.getTimeRelation();
				// An element without a time relation cannot be checked, so it is skipped with a
				// warning.
				if (policy == null) {
					logger.warn("the time relation policy of "
							+ elem.getLocator()
							+ " is null");
					continue;
				}
				planningHorizon = policy.getPlanningHorizon(elem, direction);

				final long start = elem.getStart();
				final long end = elem.getEnd();
				// Both start and end must lie inside the element's horizon.
				if (planningHorizon.contains(start)
						&& planningHorizon.contains(end)) {
					continue;
				} else {
					logger.info("check "
							+ elem.getLocator().toString());
					logger.info("horizon = " + planningHorizon);
					logger.info("start "
							+ ISO8601FormatFactory.getInstance()
												.getDateFormat()
												.format(elem.getStart()));
					logger.info("end "
							+ ISO8601FormatFactory.getInstance().getDateFormat()
												.format(elem.getEnd()));
	                final String message =
	                	"Task cannot be re-sheduled, since it would "
	                	+ "violate the time relations to the dependent element "
	                	+ elem.getLocator();
					throw new RSPException(message,
		    				"rsp.message",
		    				"message",
		    				message);
				}
			}
		}
	}

	/**
	 * Returns a list of all direct or indirect dependent elements of the
	 * task in a given planning direction.
	 *
	 * @param planningDirection the planning direction.
	 * @return The list with all dependent elements in the given planning
	 * 			direction.
	 */
	protected List<WorkflowElement> getDependentElements(
		final String planningDirection) {
		final DependentElementInDirectionNavigator navigator =
			new DependentElementInDirectionNavigator(task, planningDirection);
		final MultiSelectorQuery<WorkflowElement> query =
			new MultiSelectorQuery<WorkflowElement>(navigator);

		return query.doQuery();
	}

	/**
	 * Undoes the complete <code>RescheduleSingleTaskCommand</code>, i.e. the
	 * <em>rescheduled</em> task is reset to its former start, duration and
	 * resource and set to planned again. For details on changed values where
	 * undone see {@link TaskScheduleUndoData}.
	 */
	public void undo() {
		// Uses the task from the snapshot, not the current field.
		final Task task = undoData.task;
		if (logger.isDebugEnabled()) {
			logger.debug("undo changes of " + task.getLocator());
		}
		// Only states after CREATED are reset; a task already in CREATED is left as is.
		if (task.getState().compareTo(PlanningState.CREATED) > 0) {
			final SetToCreatedCommand c = new SetToCreatedCommand();
			c.setTask(task);
			c.doCommand();
		}
		// reset times
		task.setStart(undoData.start);
		task.setDuration(undoData.duration);

		// Create a new placement result with reset dates (start and end
		// dates) and set it as state variables for the planning resource.
		final PlacementResult placementResult =
			new DefaultPlacementResult(PlacementResult.SUCCESS);
		placementResult.setStart(undoData.start);
		placementResult.setEnd(undoData.start + undoData.duration);
		placementResult.setQuantity(task.getQuantity());

		final String resourceId = undoData.resourceId;

		// The resource saved in the snapshot must still be in the resource map and carry a
		// "PlacementPolicy".
		final Resource resource = RSPContainerHelper
										.getResourceMap(true)
										.getEntryBy(resourceId);

		final PlacementPolicy pp =
			(PlacementPolicy) resource.getPolicyBy("PlacementPolicy");
		pp.updateStateVariables(task, resource, placementResult);

		// Plan the task
		final SetToPlannedCommand planCommand = new SetToPlannedCommand();
		planCommand.setTask(task);
		planCommand.doCommand();

		// refresh flags etc. of clients
		final ObserverHandler observerHandler =
			RSPContainerHelper.getObserverHandler(false);
		if (observerHandler != null) {
			observerHandler.update(Resource.class.getName(), task.getResource());
		}
	}

	/**
	 * @return the direction
	 */
	public String getDirection() {
		return direction;
	}

	/**
	 * @param direction
	 *            the direction to set
	 */
	public void setDirection(final String direction) {
		this.direction = direction;
	}
}
