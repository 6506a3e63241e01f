/*
 * Forces a task to started: locks its top-level workflow and resource, does nothing more if it is
 * already started, and stops a running executor before applying SetToStartedCommand.
 */
package com.weltavex.core.control.command;

import com.weltavex.core.base.command.SetToStartedCommand;
import com.weltavex.core.base.model.constants.PlanningState;

public class EvictTaskToStartedCommand extends EvictTaskToStateCommand {

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// METHODS
	// ///////////////
	
	@Override
	public void doCommand() {
		lockObjects(getLockObjects());
		
		if (task.getState().equals(PlanningState.STARTED)) return;
		stopExecutor(task);
		SetToStartedCommand setStartedCommand = new SetToStartedCommand();
		setStartedCommand.setTask(task);
		setStartedCommand.doCommand();
	}
}
