/*
 * Walks every task in the workflow's flattened element list and sets each task whose state is
 * PLANNED, or declared before it, back to CREATED via SetToCreatedCommand. Each task is handled on
 * its own, so an exception for one task is logged and the loop goes on with the next.
 */
package com.weltavex.core.control.command;

import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.command.SetToCreatedCommand;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;

import java.util.Iterator;

public class RollbackWorkflowCommand extends AbstractCommand {

	// ---------------------------------------------------------------------------------------------
	// ATTRIBUTES
	// ---------------------------------------------------------------------------------------------
	protected Workflow workflow;


	// ---------------------------------------------------------------------------------------------
	// METHODS
	// ---------------------------------------------------------------------------------------------
	public void doCommand() {		
		for (Iterator<Task> iter = this.workflow.getElementsFlatList().iterator(); iter.hasNext();) {
			Task task = iter.next();
			try {
				rollbackTask(task);
			} catch (Exception ex) {
				logger.error(ex, ex);
			}
		}
	}
	
	
	protected void rollbackTask(Task task) {
		// Enum compareTo follows declaration order, so PLANNED itself and every earlier state
		// qualify; later states keep their state.
		if (task.getState().compareTo(PlanningState.PLANNED)<=0) {
			SetToCreatedCommand cmd = new SetToCreatedCommand();
			cmd.setTask(task);
			cmd.doCommand();
		}
	}
	
	
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}


	public void undo() {
		logger.warn("this command cannot be rolled back without breaking data consistency!");
	}
}
