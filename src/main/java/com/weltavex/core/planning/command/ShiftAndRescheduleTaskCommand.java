package com.weltavex.core.planning.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.SetToCreatedCommand;
import com.weltavex.core.base.command.SetToPlannedCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.constants.TimeDirection;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.query.navigator.DependentElementInDirectionNavigator;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.planning.helper.TaskScheduleUndoData;
import com.weltavex.core.planning.policy.OrderingRestrictorFactory;
import com.weltavex.core.planning.policy.PlacementPolicy;
import com.weltavex.core.planning.policy.PlacementResult;
import com.weltavex.core.planning.policy.placement.DefaultPlacementResult;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * When a {@link Task} is shifted, all {@link WorkflowElement}s that are 
 * in connection to the task through a time relation have to be rescheduled.
 * If this can not be done in the execution time range of these workflow elements,
 * the execution of the command is stopped.
 * 
 *
 */
public class ShiftAndRescheduleTaskCommand extends ShiftAndRescheduleSingleTaskCommand {

	/**
	 * Holds one snapshot per task unplanned by doCommand, including the shifted task itself;
	 * rollback restores them all. As a HashSet, it restores them in no defined order.
	 */
	protected Set<TaskScheduleUndoData> undoDataSet;
	
	public ShiftAndRescheduleTaskCommand() {
		undoDataSet = new HashSet<TaskScheduleUndoData>();
	}
	
	@Override
	public void doCommand() {

		// If the order state check fails, the task's resource is passed to the transaction filter
		// before the exception is rethrown.
		try {
			checkOrderProcessingState();
		}
		catch (RSPException e) {
			Resource resource = task.getResource();
			TransactionThreadLocal.getTransaction().getFilter().update(resource);
			throw e;
		}
		
		// The order must be found in the map. Only an order of type "Remote_Order" gets a
		// "changeRequestFrom" parameter with value "Reschedule".
		Order order = RSPContainerHelper.getOrderMap(true).getEntryBy(task.getOrderNetId());
		if (order.getType().equals("Remote_Order")) {
			order.addParameter(new StringParameter("changeRequestFrom", 
					"changeRequestFrom", "Reschedule"));
		}
		
		// A zero shift counts as backward.
		String direction = null;
		if (timeShift > 0)
			direction = "forward";
		else
			direction = "backward";
		
		List<WorkflowElement> dependentElements = getDependentElements(direction);
		
		// Snapshots are taken inside this call, before each task is unplanned, so rollback can put
		// them back.
		setAffectedElementsToCreated(dependentElements);
		
		task.getParent().refresh();
		
		TimeInterval horizon = task.getTimeRelation().getPlanningHorizon(task, direction);
		// Example: start 1000, shift 500 gives a lower bound of 1500 going forward. adjustHorizon
		// then sets it to 1500 minus the parallel correction.
		long preposeDate = task.getStart() + timeShift;
		if (TimeDirection.isForward(direction))
			horizon.setLower(preposeDate);
		// This overload uses the direction derived from the shift sign. It sets the bound
		// unconditionally, even beyond the relation's horizon.
		adjustHorizon(horizon, direction);
		
		// Only an RSPException from replanning triggers the rollback of every snapshot before
		// rethrowing. Other exceptions pass through without rollback.
		try {
			rescheduleAffectedElements(horizon, direction);
		}
		catch (RSPException e) {
			rollback();
			throw e;
		}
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
	@Override
	protected List<WorkflowElement> getDependentElements(String direction) {
	
		DependentElementInDirectionNavigator dependentElementInDirectionNavigator = 
				new DependentElementInDirectionNavigator(task, direction);
		RSPQuery<WorkflowElement> rspQuery = new MultiSelectorQuery<WorkflowElement>(dependentElementInDirectionNavigator);
		return rspQuery.doQuery();
	}
	
	/**
	 * shifts the horizon in the appropriate direction
	 * @param timeInterval
	 * @param direction
	 */
	protected void adjustHorizon(TimeInterval timeInterval, String direction) {
		
		long parallelDayShift = adjustShiftForParallelPlanning(direction);
		
		if (direction.equals("backward")) {
			long end = task.getEnd() + timeShift + parallelDayShift;
			timeInterval.setUpper(end);
		}
		else if (direction.equals("forward")) {
			long start = task.getStart() + timeShift - parallelDayShift;
			timeInterval.setLower(start);
		}
		else if (direction.equals("midpoint")) {
			String text = "ShiftAndRescheduleTaskCommand with midpoint planning not yet implemented!";
			throw new RSPException(text, "datamodel.directionNotSupported", "direction", "midpoint");
		}
	}
	
	/**
	 * reschedules the affected elements and their dependent elements
	 * 
	 * @param horizon Planning horizon shifted in direction
	 * @param direction Planning direction
	 */
	protected void rescheduleAffectedElements(TimeInterval horizon, String direction) throws RSPException {
		
		PlacementResult result = null;
		
		// With parallel ordering, the whole parent subworkflow is replanned, because siblings are
		// aligned to each other; otherwise only the task is replanned.
		if (OrderingRestrictorFactory.isParallelPlanning(task.getParent().getTimeOrdering()))
			result = planSubworkflow(task.getParent(), horizon, false, true, direction, false);
		else
			result = planTask(task, horizon, null, false, true, direction, true);
		
		if (result.getStatus() == PlacementResult.FAILURE) {
			logger.error(result.getMessage());
			throw new RSPException(result.getMessage(), "rsp.message", "message", result.getMessage());
		}
		
		task.getParent().refresh();
		
		// The whole top-level workflow is then replanned, so the unplanned dependents get placed
		// again.
		result = planWorkflow(task.getTopLevelWorkflow(), direction, true);
		if (result.getStatus() == PlacementResult.FAILURE) {
			logger.error(result.getMessage());
			throw new RSPException(result.getMessage(), "rsp.message", "message", result.getMessage());
		}
	}

	/**
	 * puts the dependent tasks, that may have been scheduled,
	 * back to created state  
	 * 
	 * @param dependentElements Elements that are analyzed for reschedulings
	 */
	protected void setAffectedElementsToCreated(List<WorkflowElement> dependentElements) {
		
		// Tasks are snapshotted directly. Any other element is cast to Workflow and each task of
		// its flattened list is handled.
		for (WorkflowElement element : dependentElements) {
			
			if (element instanceof Task) {
				Task affectedTask = (Task)element;
				
				TaskScheduleUndoData undo = new TaskScheduleUndoData(affectedTask);
				undoDataSet.add(undo);
				
				SetToCreatedCommand setToCreatedCommand = new SetToCreatedCommand();
				setToCreatedCommand.setTask(affectedTask);
				setToCreatedCommand.doCommand();
			}
			else { // workflow
				Workflow affectedWorkflow = (Workflow)element;
				for (Task affectedTask : affectedWorkflow.getElementsFlatList()) {
					
					TaskScheduleUndoData undo = new TaskScheduleUndoData(affectedTask);
					undoDataSet.add(undo);
					
					SetToCreatedCommand setToCreatedCommand = new SetToCreatedCommand();
					setToCreatedCommand.setTask(affectedTask);
					setToCreatedCommand.doCommand();
				}
			}
		}
		
		// The shifted task is snapshotted and unplanned last.
		undoDataSet.add(new TaskScheduleUndoData(task));
		
		SetToCreatedCommand setToCreatedCommand = new SetToCreatedCommand();
		setToCreatedCommand.setTask(task);
		setToCreatedCommand.doCommand();
	}
	
	public void rollback() {
		
		Order order = RSPContainerHelper.getOrderMap(true).getEntryBy(task.getOrderNetId());
		if (order.getType().equals("Remote_Order")) {
			if (order.hasParameter("changeRequestFrom"))
				order.removeParameterBy("changeRequestFrom");
		}
		
		logger.debug("called");
		
		// Each snapshot is restored the same way as in the single-task undo, but without notifying
		// observers.
		for (TaskScheduleUndoData undoData : undoDataSet) {

			// This local variable hides the command's task field.
			Task task = undoData.task;
			
			logger.debug("undo changes of " + task.getLocator());
			
			if (task.getState().compareTo(PlanningState.CREATED) > 0) {
				SetToCreatedCommand setToCreatedCommand = new SetToCreatedCommand();
				setToCreatedCommand.setTask(task);
				setToCreatedCommand.doCommand();
			}
			
			task.setStart(undoData.start);
			task.setDuration(undoData.duration);
			String resourceId = undoData.resourceId;
			
			PlacementResult placementResult = new DefaultPlacementResult(PlacementResult.SUCCESS);
			placementResult.setStart(undoData.start);
			placementResult.setEnd(undoData.start + undoData.duration);
			placementResult.setQuantity(task.getQuantity());
			
			Resource resource = RSPContainerHelper.getResourceMap(true).getEntryBy(resourceId);
			if (resource == null)
				continue;
			PlacementPolicy placementPolicy = (PlacementPolicy)resource.getPolicyBy("PlacementPolicy");
			placementPolicy.updateStateVariables(task, resource, placementResult);
			
			SetToPlannedCommand setToPlannedCommand = new SetToPlannedCommand();
			setToPlannedCommand.setTask(task);
			setToPlannedCommand.doCommand();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.command.Command#undo()
	 */
	@Override
	public void undo() {
		
		logger.warn("this command cannot be undone without breaking " +
						"the data consistency!");
	}
	
	/**
	 * please use method setTask(Task task) instead!
	 */
	@Deprecated
	public void setPivotTask(Task task) {
		setTask(task);
	}
}
