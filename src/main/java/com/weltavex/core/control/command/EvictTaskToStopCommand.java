/*
 * Forces a task to stopped: locks its top-level workflow and resource, does nothing more if it is
 * already stopped, stops a running executor, then applies SetToStoppedCommand.
 */
package com.weltavex.core.control.command;

import com.weltavex.core.base.command.SetToStoppedCommand;
import com.weltavex.core.base.model.constants.PlanningState;

public class EvictTaskToStopCommand extends EvictTaskToStateCommand {

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// METHODS
	// ///////////////
	
	@Override
	public void doCommand() {
		lockObjects(getLockObjects());
		
		if (task.getState().equals(PlanningState.STOPPED)) return;
		stopExecutor(task);
		SetToStoppedCommand setStoppedCommand = new SetToStoppedCommand();
		setStoppedCommand.setTask(task);
		setStoppedCommand.doCommand();
	}
}
