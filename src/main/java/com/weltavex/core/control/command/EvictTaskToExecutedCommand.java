/*
 * Forces a task to executed: locks its top-level workflow and resource, does nothing more if it is
 * already executed, stops a running executor, then applies SetToExecutedCommand.
 */
package com.weltavex.core.control.command;

import com.weltavex.core.base.command.SetToExecutedCommand;
import com.weltavex.core.base.model.constants.PlanningState;

public class EvictTaskToExecutedCommand extends EvictTaskToStateCommand {

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// METHODS
	// ///////////////
	
	@Override
	public void doCommand() {
		lockObjects(getLockObjects());
		
		if (task.getState().equals(PlanningState.EXECUTED)) return;
		stopExecutor(task);
		SetToExecutedCommand setExecutedCommand = new SetToExecutedCommand();
		setExecutedCommand.setTask(task);
		setExecutedCommand.doCommand();
	}
}
