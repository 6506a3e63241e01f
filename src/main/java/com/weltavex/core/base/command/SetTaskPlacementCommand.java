package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.model.stateVariable.Operator;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.planning.command.WorkflowPlanning;
import com.weltavex.core.planning.policy.CalendarPolicy;
import com.weltavex.core.planning.policy.PlacementPolicy;
import com.weltavex.core.planning.policy.PlacementResult;

import java.util.Set;

/*
 * 
 * Implements a command for the placement of a task.
 * 
 * In particular sets the attributes according to the PlacementResult,
 * but also checks if the ordering flag is still ok.
 */

public class SetTaskPlacementCommand extends WorkflowPlanning implements
		Command {
	/**
	 * Target PlacementResult for the Task
	 */
	protected PlacementResult placementResult;

	/**
	 * Initial Resource of the Task.
	 */
	protected Resource initialResource;
	
	/**
	 * Resource that the Task is going to be placed on 
	 */
	protected Resource targetResource;

	/**
	 * Variables for undoing the actions
	 */
	/**
	 * Flag, whether detach(task) has been executed
	 */
	private boolean traceDetached = false;
	/**
	 * Flag, whether removeActivity(task, false) after detach(task) has been executed.
	 */
	private boolean traceRemovedActivity = false;
	/**
	 * Flag, whether "task.setResourceId(targetResource.getId())" has been executed
	 */
	private boolean traceFixed = false;
	/**
	 * Flag, whether addActivity(task, true) has been executed
	 */
	private boolean traceAttachedActivity = false;
	/**
	 * Store all the initial values of the task/operator for undoing the action,
	 * if any of the Flags traceDetached, traceRemovedActivity is true.
	 */
	Set<Operator<?>> undoOriginalOperators;
	/**
	 * Set only when the task was PLANNED before the command. restoreTask is reached only in that
	 * case, so these values are never read otherwise.
	 */
	long undoStart;
	long undoDuration;
	double undoQuantity;
	
	public void doCommand() {
		if (task == null) {
			throw new RSPException("Task is null!",
					"rsp.null", "something",
					"Task");
		}

		if (placementResult == null)
			throw new RSPException("PlacementResult is null!",
					"rsp.null", "something",
					"PlacementResult");

		// Resolved from the placement result; the task's current resource is read separately
		// below.
		targetResource = placementResult.getResource();
		
		initialResource = task.getResource();

		// A task without a resource is rejected before anything is locked.
		if(initialResource == null) {
			// Resource of task is null! Not allowed!
			throw new RSPException("InitialResource is null!",
					"rsp.null", "something",
					"InitialResource");
		}
		
		Workflow workflow = task.getTopLevelWorkflow();
		// Lock the parent object
		lockObject(workflow);
		
		lockObject(initialResource);
		
		lockObject(targetResource);

		/**
		 * Mark the updated objects as updated in the filter,
		 * so that they are updated in the filter,
		 * if it is a filter transaction context
		 */
		TransactionThreadLocal.getTransaction().getFilter().update(workflow);
		TransactionThreadLocal.getTransaction().getFilter().update(initialResource);
		TransactionThreadLocal.getTransaction().getFilter().update(targetResource);
		
		// Only a task that is already planned has to be taken off its current resource. The order
		// is fixed: check order processing, save its values, detach, remove operators and
		// activity, then update the initial resource.
		if (task.getState().compareTo(PlanningState.PLANNED) == 0) {
			// check for order processing first
			checkOrderProcessingState();
			
			// Captured before detach and removeOperators change the task.
			undoOriginalOperators = task.getOperators();
			undoDuration = task.getDuration();
			undoStart = task.getStart();
			undoQuantity = task.getQuantity();
			
			// Each trace flag is set before the step it guards, so undo also reverses a step that
			// failed part-way through.
			traceDetached = true;
			detach(task);

			removeOperators(task, true);
			traceRemovedActivity = true;
			removeActivity(task, false);
			updateResource(initialResource);
		}


		traceFixed = true;
		task.setResourceId(targetResource.getId());
		
		long start = placementResult.getStart();
		long end = placementResult.getEnd();
		double quantity = placementResult.getQuantity();

		task.setStart(start);
		// Duration is end minus start. For example, start 100 and end 160 give duration 60.
		task.setDuration(end - start);
		task.setQuantity(quantity);

		// now update modified state variables
		placementResult.getPolicy().updateStateVariables(task, targetResource,
				placementResult);
		// The policy updates state variables before the task is marked PLANNED and added as an
		// activity.
		traceAttachedActivity = true;
		
		task.setState(PlanningState.PLANNED);
		addActivity(task, true);

		updateTaskAndResource(task);
		updateState(task.getParent(), true);

		if (task.getParent() != null)
			task.getParent().refresh();
	}

	/**
	 * Undo reverses the steps in the opposite order, and each one only if its flag was set.
	 */
	public void undo() {
		if(traceAttachedActivity) {
			// addActivity(task, true) has been done
	    	// now removeActivity(task, false)
	    	removeActivity(task, false);
		}
		
		if(traceFixed) {
			// "task.setResourceId(targetResource.getId())" has been executed
	    	detach(task);
	    	updateResource(targetResource);
		}

        
		if(traceRemovedActivity) {
			// removeActivity(task, false) after detach(task) has been executed
	    	restoreTask(task);
	    	addActivity(task, false);
		}
		
		// If detach ran but removeActivity did not, only the task fields are restored.
		if(traceDetached && !traceRemovedActivity) {
			// nothing other than this has been done
            restoreTask(task);
		}
	}
	
	/**
	 * Puts the task back on the initial resource with its saved values, then places it again
	 * inside the saved interval. For example, undoStart 100 and undoDuration 60 give the interval
	 * 100 to 160. The start, duration and quantity from that placement replace the saved ones.
	 */
	protected void restoreTask(Task task) {
		// now restore
		task.setResourceId(initialResource.getId());
		
		task.setStart(undoStart);
		task.setDuration(undoDuration);
		task.setQuantity(undoQuantity);
		// get calendar from initialResource
		CalendarPolicy policy = (CalendarPolicy) initialResource
				.getPolicyBy("CalendarPolicy");

		WorkCalendar resourceWorkCalendar = null;
		
		// The work calendar is looked up by the id in the resource's "workCalendar" parameter.
		// Without that parameter, null is passed to place.
		StringParameter workCalendarId = (StringParameter) initialResource.getParameterBy("workCalendar");
		if(workCalendarId != null) {
			String workcalendarIdVal = workCalendarId.getValue();
			resourceWorkCalendar = RSPContainerHelper.getWorkCalendarMap(true).getEntryBy(workcalendarIdVal);
		}
		
		PlacementPolicy placementPolicy = this.placementResult.getPolicy();
		
		PlacementResult newResult = placementPolicy.place(task,
				initialResource,
				new TimeInterval(undoStart, undoStart + undoDuration),
				policy,
				resourceWorkCalendar);
        
        long start = newResult.getStart();
        long end = newResult.getEnd();
		double quantity = newResult.getQuantity();

		task.setStart(start);
		task.setDuration(end - start);
		task.setQuantity(quantity);

		// now modify the state variables
		placementPolicy.updateStateVariables(task,
				initialResource, newResult);
		
		updateTaskAndResource(task);
	}
	
	public PlacementResult getTargetPlacementResult() {
		return this.placementResult;
	}
	
	public void setTargetPlacementResult(PlacementResult result) {
		this.placementResult = result;
	}
	
	public Resource getInitialResource() {
		return initialResource;
	}
}
