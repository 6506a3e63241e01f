/*
 * Forces a task to planned: locks its top-level workflow and resource, does nothing more if it is
 * already planned, stops a running executor, then applies SetToPlannedCommand.
 */
package com.weltavex.core.control.command;

import com.weltavex.core.base.command.SetToPlannedCommand;
import com.weltavex.core.base.model.constants.PlanningState;

public class EvictTaskToPlannedCommand extends EvictTaskToStateCommand {

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// METHODS
	// ///////////////
	
	@Override
	public void doCommand() {
		lockObjects(getLockObjects());
		
		if (task.getState().equals(PlanningState.PLANNED)) return;
		stopExecutor(task);
		SetToPlannedCommand setPlannedCommand = new SetToPlannedCommand();
		setPlannedCommand.setTask(task);
		setPlannedCommand.doCommand();
	}
}
