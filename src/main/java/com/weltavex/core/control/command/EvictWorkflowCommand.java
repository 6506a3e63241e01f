/*
 * Command that returns a whole workflow and its tasks to the created state. It locks the workflow
 * and every task resource, then removes the workflow's entry from the control handler. It then
 * walks the workflow's flat element list, and for each task not already created it stops the
 * executor and applies SetToCreatedCommand. It reuses the base class's helpers but is given a
 * workflow through setWorkflow instead of a task.
 */
package com.weltavex.core.control.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.SetToCreatedCommand;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;

import java.util.HashSet;
import java.util.Set;

public class EvictWorkflowCommand extends EvictTaskToStateCommand {
	
	// //////////////////////////////////////////////////////////////////////////////////////////////
	// GLOBALS
	// //////////////
	
	private Workflow workflow;
	
	// //////////////////////////////////////////////////////////////////////////////////////////////
	// METHODS
	// //////////////
	
	@Override
	public void doCommand() {
		
		lockObjects(getLockObjects());
		
		RSPContainerHelper.getControlHandler(true).removeEntryBy(workflow.getId());

		for (Task task : workflow.getElementsFlatList()) {
			// Tasks already in created are skipped, so their executors are not touched.
			if (task.getState().equals(PlanningState.CREATED)) continue; 
			stopExecutor(task);
			SetToCreatedCommand robotOffCommand =
					new SetToCreatedCommand(); 
			robotOffCommand.setTask(task);
			robotOffCommand.doCommand();
		}
	}
	
	@Override
	protected Set<ICoreObject> getLockObjects() {
		Set<ICoreObject> lockObjects = new HashSet<ICoreObject>();
		
		if (workflow != null) {
			lockObjects.add(workflow);
		}
		
		for (Task task : workflow.getElementsFlatList()) {
			Resource resource = task.getResource();
			if (resource != null) {
				lockObjects.add(resource);
			}
		}
		
		return lockObjects;
	}
		
	/**
	 * prepares this command to evict the given workflow
	 * 
	 * @param workflow
	 */
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}
}
