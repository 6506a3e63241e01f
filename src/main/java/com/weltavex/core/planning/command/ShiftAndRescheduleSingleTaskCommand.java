package com.weltavex.core.planning.command;

import com.weltavex.core.base.RSPContainerHelper;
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
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.query.navigator.DependentElementInDirectionNavigator;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.planning.helper.TaskScheduleUndoData;
import com.weltavex.core.planning.policy.OrderingRestrictorFactory;
import com.weltavex.core.planning.policy.PlacementPolicy;
import com.weltavex.core.planning.policy.PlacementResult;
import com.weltavex.core.planning.policy.placement.DefaultPlacementResult;

import java.util.List;

/**
 * When a {@link Task} is shifted, all {@link WorkflowElement}s that are 
 * in connection to the task through a time relation have to be rescheduled.
 * Instead of this only the shifted task is shifted and rescheduled, all other dependent
 * tasks or workflows are checked to see if all time relations of the shifted hold still true, 
 * after the shift.
 * If this is true, it is allowed that the task can be shifted, otherwise it is forbidden.
 * 
 *
 */
public class ShiftAndRescheduleSingleTaskCommand extends ShiftTaskCommand {

	/**
	 * Set by adjustHorizon only when the requested shift runs past the task's horizon; otherwise
	 * stays null. Read through getWarning after doCommand.
	 */
	protected String warning = null;
	
	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.command.Command#doCommand()
	 */
	@Override
	public void doCommand() {

		// The snapshot is taken before anything changes, so undo can bring back the original
		// start, duration and resource.
		this.undoData = new TaskScheduleUndoData(task);
		
		checkOrderProcessingState();
		
		logger.info("Shift and reschedule the task " + task.getLocator());
		
		// A zero shift counts as backward.
		String direction = null;
		if (timeShift > 0)
			direction = "forward";
		else
			direction = "backward";
		
		// Dependents are collected while the task still has its old placement, in the same
		// direction as the shift.
		List<WorkflowElement> dependentElements = getDependentElements(direction);
		
		// The task is taken back to created state so planTask can place it again within the
		// shifted horizon.
		SetToCreatedCommand setToCreatedCommand = new SetToCreatedCommand();
		setToCreatedCommand.setTask(task);
		setToCreatedCommand.doCommand();
		
		Workflow parent = task.getParent();
		// The parent is refreshed after the unplanning and before the horizon is computed.
		parent.refresh();
		
		TimeInterval horizon = task.getTimeRelation().getPlanningHorizon(task, direction);
		adjustHorizon(horizon, direction);
		
		// Time placement is not searched here; only the location is chosen. The time is pinned by
		// the narrowed horizon.
		boolean canPlanTimewise = false;
		boolean canPlanLocateWise = true;
		
		PlacementResult result = planTask(task, horizon, null, canPlanTimewise, canPlanLocateWise, direction, true);
		// On FAILURE the message is both logged and thrown.
		if (result.getStatus() == PlacementResult.FAILURE) {
			logger.error(result.getMessage());
			throw new RSPException(result.getMessage(), "rsp.message", "message", result.getMessage());
		}
		
		// check the positions of the dependent elements with respect to time relations
		for (WorkflowElement dependentElement : dependentElements) {
			// Elements that share the task's parent are not checked when that parent is a "Group".
			if (parent == dependentElement.getParent() && parent.getType().equals("Group"))
				continue;
			
			TimeRelation timeRelation = dependentElement.getTimeRelation();
			// An element without a time relation is skipped with a warning and does not count as a
			// violation.
			if (timeRelation == null) {
				logger.warn("the time relation policy of " + dependentElement.getLocator() + " is null");
				continue;
			}
			
			horizon = timeRelation.getPlanningHorizon(dependentElement, direction);
			
			long elementStart = dependentElement.getStart();
			long elementEnd = dependentElement.getEnd();
			// if the start or end of the element does lie outside of the horizon
			// the shift is not allowed because the element cannot be rescheduled by
			// shifting only 
			if (!horizon.contains(elementStart) || !horizon.contains(elementEnd)) {
				logger.info("check " + dependentElement.getLocator().toString());
				logger.info("horizon = " + horizon);
				logger.info("start " + ISO8601FormatFactory.getInstance().getDateFormat().format(dependentElement.getStart()));
				logger.info("end " + ISO8601FormatFactory.getInstance().getDateFormat().format(dependentElement.getEnd()));
				String text = "Task cannot be shifted to the desired time, since it violates the time relations to the dependent element " +
							   dependentElement.getLocator().toString();
				throw new RSPException(text, "rsp.message", "message", text);
			}
		}
		
		// dependent elements in the horizon ==> the task can be shifted
	}

	/**
	 * determines the dependent elements, i.e. dependent tasks or dependent sub-workflows,
	 * of this task's workflow and the rest of the TopLevelWorkflow in the given direction
	 * 
	 * @param direction "backward" or "forward". It is not allowed
	 *                  to shift a task in both directions at the same time.
	 * @return List of WorkflowElements that are dependent on this task. Each of these elements
	 * can be shifted if this task is relocated.
	 */
	protected List<WorkflowElement> getDependentElements(String direction) {
	
		// The navigator walks from the task in the given direction; the query returns all elements
		// it selects.
		DependentElementInDirectionNavigator dependentElementInDirectionNavigator = 
				new DependentElementInDirectionNavigator(task, direction);
		RSPQuery<WorkflowElement> rspQuery = new MultiSelectorQuery<WorkflowElement>(dependentElementInDirectionNavigator);
		return rspQuery.doQuery();
	}

	/*
	 * shifts the horizon in the direction of the shift
	 */
	protected void adjustHorizon(TimeInterval horizon, String direction) {
		
		long parallelDayShift = adjustShiftForParallelPlanning(direction);
		
		if (direction.equals("backward")) {
			// Example: end 1000, timeShift -200, parallel correction 50 gives 850. With a horizon
			// upper bound of 900, the upper bound becomes 850; with 800, it stays 800 and a
			// warning is set.
			long end = task.getEnd() + timeShift + parallelDayShift;
			long horizonUpper = horizon.getUpper();
			if (end < horizonUpper)
				horizon.setUpper(end);
			else {
				warning = "The task cannot be shifted to a date later than its latest date!\n";
				warning += "To avoid conflicts, the end of the task is set to its latest date.";
				logger.warn(warning);
				// Setting the upper bound to its own value leaves the horizon as it was.
				horizon.setUpper(horizonUpper);
			}
		}
		else if (direction.equals("forward")) {
			// Example: start 1000, timeShift 300, parallel correction 100 gives 1200. This becomes
			// the lower bound only if it is above the current one.
			long start = task.getStart() + timeShift - parallelDayShift;
			long horizonLower = horizon.getLower();
			if (start > horizonLower)
				horizon.setLower(start);
			else {
				warning = "The task cannot be shifted to a date earlier than its earliest date!\n";
				warning += "To avoid conflicts, the start of the task is set to its earliest date.";
				logger.warn(warning);
				// Setting the lower bound to its own value leaves the horizon as it was.
				horizon.setLower(horizonLower);
			}
		}
		else if (direction.equals("midpoint")) {
			String text = "ShiftAndRescheduleTaskCommand with midpoint planning not yet implemented!";
			throw new RSPException(text, "datamodel.directionNotSupported", "direction", "midpoint");
		}
	}
	
	/*
	 * when the task is planned parallelwise, the shift is corrected by the difference
	 * between the longest element of the parent workflow and this task, depending on
	 * the time ordering of the parent workflow and the direction
	 */
	protected long adjustShiftForParallelPlanning(String direction) {
		
		// Returns 0 unless the parent's ordering is parallel, or for an ordering not listed below.
		// maxDuration starts at the task's own duration, so the result is never negative.
		long parallelDayShift = 0;
		String timeOrdering = task.getParent().getTimeOrdering();
		
		if (OrderingRestrictorFactory.isParallelPlanning(timeOrdering)) {
			
			// Example: longest sibling 10, task 4. Backward with Start gives 6, with Center gives
			// 3 (7 would give 3 by integer division), with End gives 0. Forward mirrors this, with
			// End and Start swapped.
			long maxDuration = task.getDuration();
			
			for (WorkflowElement element : task.getParent().getElements()) {
				long duration = element.getDuration();
				if (duration > maxDuration)
					maxDuration = duration;
			} // end for all elements
			
			long pivotTaskDuration = task.getDuration();
			
			if (direction.equals("backward")) {
			
				if (timeOrdering.equals("Start") || timeOrdering.equals("StartCalendar"))
					parallelDayShift = maxDuration - pivotTaskDuration;
				else if (timeOrdering.equals("Center") || timeOrdering.equals("CenterCalendar"))
					parallelDayShift = (maxDuration - pivotTaskDuration)/2;
				else if (timeOrdering.equals("End") || timeOrdering.equals("EndCalendar"))
					parallelDayShift = 0;
			} // end if direction is backward
			
			else { // direction is forward
				
				if (timeOrdering.equals("End") || timeOrdering.equals("EndCalendar"))
					parallelDayShift = maxDuration - pivotTaskDuration;
				else if (timeOrdering.equals("Center") || timeOrdering.equals("CenterCalendar"))
					parallelDayShift = (maxDuration - pivotTaskDuration)/2;
				else if (timeOrdering.equals("Start") || timeOrdering.equals("StartCalendar"))
					parallelDayShift = 0;
			} // end if direction is forward
		} // end if parallel planning
		
		return parallelDayShift;
	} // end adjustShiftForParallelPlanning
	
	/**
	 * this method can be used after doCommand has been evoked in order
	 * to check, if there occured a warning due to the execution of the command
	 * @return warning : indicates possible side effects of the command
	 */
	public String getWarning() {
		return warning;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.command.Command#undo()
	 */
	@Override
	public void undo() {
		
		// Restores the snapshot taken at the start of doCommand.
		Task task = undoData.task;
		logger.debug("undo changes of " + task.getLocator());
		
		// Only a task past CREATED is unplanned first, so an already-unplanned task is not set to
		// created again.
		if (task.getState().compareTo(PlanningState.CREATED) > 0) {
			SetToCreatedCommand setToCreatedCommand = new SetToCreatedCommand();
			setToCreatedCommand.setTask(task);
			setToCreatedCommand.doCommand();
		}
		
		task.setStart(undoData.start);
		task.setDuration(undoData.duration);
		String resourceId = undoData.resourceId;
		
		// A SUCCESS result is built by hand from the stored values, so no new placement search
		// runs. Example: start 1000, duration 300 gives end 1300.
		PlacementResult placementResult = new DefaultPlacementResult(PlacementResult.SUCCESS);
		placementResult.setStart(undoData.start);
		placementResult.setEnd(undoData.start + undoData.duration);
		placementResult.setQuantity(task.getQuantity());
		
		// The resource is looked up by the recorded id, not taken from the task's current
		// resource.
		Resource resource = RSPContainerHelper.getResourceMap(true).getEntryBy(resourceId);
		PlacementPolicy placementPolicy = (PlacementPolicy)resource.getPolicyBy("PlacementPolicy");
		placementPolicy.updateStateVariables(task, resource, placementResult);
		
		SetToPlannedCommand setToPlannedCommand = new SetToPlannedCommand();
		setToPlannedCommand.setTask(task);
		setToPlannedCommand.doCommand();
		
		ObserverHandler observerHandler = RSPContainerHelper.getObserverHandler(false);
		
		// The handler is fetched with false and may be null; observers are then not notified.
		if (observerHandler != null) {
			Resource changedResource = task.getResource();
			observerHandler.update(Resource.class.getName(), changedResource);
		}
	}
}
