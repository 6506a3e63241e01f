/*
 * Forces a task to error: locks its top-level workflow and resource, does nothing more if it is
 * already in error, stops a running executor, then applies SetToErrorCommand.
 */
package com.weltavex.core.control.command;

import com.weltavex.core.base.command.SetToErrorCommand;
import com.weltavex.core.base.model.constants.PlanningState;

public class EvictTaskToErrorCommand extends EvictTaskToStateCommand {

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// METHODS
	// ///////////////
	
	@Override
	public void doCommand() {
		lockObjects(getLockObjects());
		
		if (task.getState().equals(PlanningState.ERROR)) return;
		stopExecutor(task);
		SetToErrorCommand setErrorCommand = new SetToErrorCommand();
		setErrorCommand.setTask(task);
		setErrorCommand.doCommand();
	}
}
