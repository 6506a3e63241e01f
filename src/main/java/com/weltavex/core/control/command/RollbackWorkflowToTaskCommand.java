/*
 * Finds the workflow elements that depend on a task in a given direction by running a
 * MultiSelectorQuery over a DependentElementInDirectionNavigator. It then sets each task found,
 * and each task nested inside any workflow found, back to CREATED if the task is not beyond
 * PLANNED. Task and direction must be set before doCommand; the direction string is handed to the
 * navigator unchanged.
 */
package com.weltavex.core.control.command;

import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.command.SetToCreatedCommand;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.query.navigator.DependentElementInDirectionNavigator;

import java.util.Iterator;
import java.util.List;

/**
 * This Command collects all workflow elements depending on a Task in the given direction and sets
 * their tasks that are not beyond PLANNED back to CREATED.
 */
public class RollbackWorkflowToTaskCommand extends AbstractCommand {

	// ---------------------------------------------------------------------------------------------
	// ATTRIBUTES
	// ---------------------------------------------------------------------------------------------
	private Task task;
	private String direction;

	
	// ---------------------------------------------------------------------------------------------
	// METHODS
	// ---------------------------------------------------------------------------------------------
	public void doCommand() {
		DependentElementInDirectionNavigator nav = new DependentElementInDirectionNavigator(task, direction);
		RSPQuery currentQuery = new MultiSelectorQuery(nav);
		currentQuery.doQuery();

		// The raw result list is cast element by element, so each entry must be a WorkflowElement.
		List result = currentQuery.getResult();     
		Iterator iter = result.iterator();
		WorkflowElement element;
		while (iter.hasNext()) {
			element = (WorkflowElement) iter.next();
			rollbackWorkflowElement(element);
		}
	}

	/**
	 * Recurses through nested workflows via getElements, so sub-workflows at any depth are
	 * visited; only Task leaves are changed.
	 */
	private void rollbackWorkflowElement(WorkflowElement element) {
		// do nothing for workflow element besides navigating in it!
		if (!(element instanceof Task)) {
			// Any element that is not a Task is cast to Workflow, so another WorkflowElement type
			// here would throw ClassCastException.
			Workflow workflow = (Workflow) element;
			Iterator iter = workflow.getElements().iterator();
			while (iter.hasNext()) {
				rollbackWorkflowElement((WorkflowElement)iter.next());
			}
		} else {
			Task task = (Task) element;
			if (task.getState().compareTo(PlanningState.PLANNED)<=0) {
				SetToCreatedCommand cmd = new SetToCreatedCommand();
				cmd.setTask(task);
				cmd.doCommand();
			}
		}
	}
	
	
	public void setTask(Task task) {
		this.task = task;
	}

	
	public void setDirection(String direction) {
		this.direction = direction;
	}

	
	public void undo() {
		logger.warn("this command cannot be undone");
	}
}
