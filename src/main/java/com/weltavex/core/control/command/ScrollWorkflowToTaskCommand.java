/*
 * Moves a task to a requested planning state and brings its dependencies along. Backward
 * dependents are pushed to EXECUTED first, then the task itself is moved, then forward dependents
 * are brought to PLANNED. Each move walks the PlanningState enum one ordinal step at a time and
 * applies each step through helpers inherited from SetStateCommand, which lock, update activity,
 * resource, parent state and observers. A per-run set of touched tasks ensures no task is moved
 * twice in one doCommand, so the first move a task receives wins.
 */
package com.weltavex.core.control.command;

import com.weltavex.core.base.command.SetStateCommand;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.query.navigator.DependentElementInDirectionNavigator;
import com.weltavex.core.i18n.RSPMessages;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This Command scrolls a Task to the given planning state, its backward dependent elements to
 * EXECUTED and its forward dependent elements to PLANNED.
 */
public class ScrollWorkflowToTaskCommand extends SetStateCommand {

	// ---------------------------------------------------------------------------------------------
	// ATTRIBUTES
	// ---------------------------------------------------------------------------------------------
	public static final PlanningState[] PLANNINGSTATES_STATES = PlanningState.values();
	private PlanningState planningState;
	/**
	 * Recreated at the start of each doCommand; holds every task already moved in this run.
	 */
	private Set tasksTouched;


	// ---------------------------------------------------------------------------------------------
	// METHODS
	// ---------------------------------------------------------------------------------------------
	public void doCommand() {
		tasksTouched = new HashSet();
		// Because of the touched set, a task moved while scrolling backward is not moved again by
		// the later steps.
		scrollBackward(task);
		logger.info("Scrolling task itself...");
		scrollElementTo(planningState, task);
		scrollForward(task);
	}
	
	private List<WorkflowElement> getDependentTasks (String navigatorName, Task task) {
		DependentElementInDirectionNavigator nav = new DependentElementInDirectionNavigator(task, navigatorName);
		RSPQuery currentQuery = new MultiSelectorQuery(nav);
		currentQuery.doQuery();
		return (List<WorkflowElement>)currentQuery.getResult();
	}
	
	private void scrollBackward(Task task) {
		// Every backward dependent must be at least PLANNED; a single earlier element aborts the
		// command before any state changes.
		List<WorkflowElement> result = getDependentTasks("backward", this.task);
		Iterator<WorkflowElement> iter = result.iterator();
		while (iter.hasNext()) {
			WorkflowElement element = iter.next();
			if (element.getState().compareTo(PlanningState.PLANNED) < 0) {
				throw RSPMessages.newRspMsgEx("Dependent Workflow element "+element.getLocator()+" is not yet planned. Can not scroll to Task!");
			}
		}
		Collections.reverse(result);
		logger.info("Scrolling backward...");
		iter = result.iterator();
		while (iter.hasNext()) {
			WorkflowElement element = iter.next();
			// iterate over all dependent tasks and set planned to executed
			scrollElementTo(PlanningState.EXECUTED, element);			
		}
	}
	
	
	private void scrollForward(Task task) {
		List<WorkflowElement> result = getDependentTasks("forward", this.task);
		Collections.reverse(result);
		logger.info("Scrolling forward...");
		Iterator<WorkflowElement> iter = result.iterator();
		while (iter.hasNext()) {
			WorkflowElement element = iter.next();
			// Unlike the backward pass, a forward dependent below PLANNED is only logged and left
			// unchanged instead of aborting.
			if (element.getState().compareTo(PlanningState.PLANNED) >= 0) {
				scrollElementTo(PlanningState.PLANNED, element);
			} else {
				logger.error("Oops. Dependent element is not yet planned: "+element.getLocator());
			}
		}
	}
	
	private void scrollElementTo(PlanningState pl, WorkflowElement element) {
		// A workflow is expanded into its flattened tasks, each scrolled separately; the workflow
		// itself gets no state set here.
		if (element instanceof Workflow) {
			Workflow workflow = (Workflow) element;
			// scroll all tasks of the workflow to the given state
			Iterator<Task> iter=workflow.getElementsFlatList().iterator();
			while (iter.hasNext()) {
				scrollElementTo(pl, iter.next());
			}
			return;
		}
		
		// element is a task now!
		Task task = (Task) element;
		// Logged as an error but not thrown, so the run continues with the next element.
		if (tasksTouched.contains(task)) {
			logger.error("Task already touched "+task.getLocator());
			return;
		}
		tasksTouched.add(task);
		
		PlanningState curPl = task.getState();
		if (curPl == pl) return;
		int curIndex = curPl.ordinal();
		int targetIndex = pl.ordinal();
		// Example: going from ordinal 2 to 5 applies the states at ordinals 3, 4 and 5 in turn;
		// going down from 5 to 2 applies 4, 3 and 2. Every intermediate state passes through
		// setTaskTo.
		boolean incIndex = curIndex<targetIndex;
		if (incIndex) {
			while (curIndex<targetIndex) {
				setTaskTo(task, PLANNINGSTATES_STATES[++curIndex]);
			}
		} else {
			while (curIndex>targetIndex) {
				setTaskTo(task, PLANNINGSTATES_STATES[--curIndex]);
			}			
		}
	}
	
	
	private void setTaskTo(Task task, PlanningState plState) {
		// Only PLANNED, STARTED, EXECUTION and EXECUTED change the task. Every other state is
		// logged as a warning and skipped, so a step through such a state leaves the task at its
		// last applied state while the walk continues.
		switch (plState) {
			case CREATED: logger.warn("Not setting task "+task.getLocator().toString()+" to "+plState); break;
			case PLANNING: logger.warn("Not setting task "+task.getLocator().toString()+" to "+plState); break;
			case PLANNED: setToPlanned(task, plState); break;
			case STARTED: setToStarted(task); break;
			case EXECUTION: setToExecution(task); break;
			case WARNING: logger.warn("Not setting task "+task.getLocator().toString()+" to "+plState); break;
			case EXECUTED: setToExecuted(task); break;
			case ERROR: logger.warn("Not setting task "+task.getLocator().toString()+" to "+plState); break;
			case STOPPED: logger.warn("Not setting task "+task.getLocator().toString()+" to "+plState); break;
			case CLOSED: logger.warn("Not setting task "+task.getLocator().toString()+" to "+plState); break;
			default: logger.warn("Unknown state "+plState+" to switch Task "+task.getLocator().toString());
		}
	}
	
	private void setToPlanned(Task task, PlanningState plState) {
		this.lockObjects(getLockObjects());
		// initialState is held by the superclass; when it is ERROR, EXECUTION or WARNING, start
		// registrations on state variables are removed before the task returns to PLANNED.
		if ((initialState == PlanningState.ERROR) || (initialState == PlanningState.EXECUTION) || (initialState == PlanningState.WARNING)) {
			unregisterTaskStartOnStateVariables(task, true);
		}
		task.setState(PlanningState.PLANNED);
		// update task activity
		updateActivity(task, true);
		updateTaskAndResource(task);
		updateState(task.getParent(), true);
		// Unlike the other setters, PLANNED also refreshes the parent when there is one.
		if (task.getParent()!=null) task.getParent().refresh();
		
		updateObserver();
	}
	
	private void setToStarted(Task task) {
		this.lockObjects(getLockObjects());
		task.setState(PlanningState.STARTED);
		// update task activity
		updateActivity(task, true);
		updateTaskAndResource(task);
		updateState(task.getParent(), true);
		
		updateObserver();
	}
	
	private void setToExecution(Task task) {
		this.lockObjects(getLockObjects());
		// Start effects are registered on state variables before the state becomes EXECUTION;
		// setToExecuted registers end effects in the same way.
		registerTaskStartOnStateVariables(task, true);
		task.setState(PlanningState.EXECUTION);
		// update task activity
		updateActivity(task, true);
		updateTaskAndResource(task);
		updateState(task.getParent(), true);
		
		updateObserver();
	}
	
	private void setToExecuted(Task task) {
		this.lockObjects(getLockObjects());
		registerTaskEndOnStateVariables(task, true);
		task.setState(PlanningState.EXECUTED);
		// update task activity
		updateActivity(task, true);
		updateTaskAndResource(task);
		updateState(task.getParent(), true);
				
		updateObserver();
	}
	
	public void setPlanningState(PlanningState planningState) {
		this.planningState = planningState;
	}
	
	public void undo() {
		logger.error("This command can not be undone!");
	}
}
