/*
 * Forces a task to created: locks its top-level workflow and resource, does nothing more if the
 * task is already created, stops a running executor and then applies SetToCreatedCommand.
 */
package com.weltavex.core.control.command;

import com.weltavex.core.base.command.SetToCreatedCommand;
import com.weltavex.core.base.model.constants.PlanningState;

public class EvictTaskToCreatedCommand extends EvictTaskToStateCommand {

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// METHODS
	// ///////////////
	
	@Override
	public void doCommand() {
		lockObjects(getLockObjects());
		
		if (task.getState().equals(PlanningState.CREATED)) return;
		stopExecutor(task);
		SetToCreatedCommand createCommand = new SetToCreatedCommand();
		createCommand.setTask(task);
		createCommand.doCommand();
	}
}
