package com.weltavex.core.planning.command;

import com.weltavex.core.base.command.SetStateCommand;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;

/**
 * automatically sets the resource for each task from the set of possible resources
 * currently the first element of the list of possible resources is selected arbitrarily
 * 
 *
 */
public class SelectFirstResourceForWorkflowCommand extends SetStateCommand {

	protected Workflow workflow;
	
	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.command.Command#doCommand()
	 */
	@Override
	public void doCommand() {
		
		// A null workflow makes the command do nothing.
		if (workflow == null) 
			return;
		
		// The workflow is locked before any task's resource id is changed.
		lockObject(workflow);
		
		// Every task in the flattened workflow gets the first of its alternative resource ids. A
		// task whose alternatives list is empty makes get(0) throw, and the loop stops there.
		for (Task task : workflow.getElementsFlatList()) 
			task.setResourceId(task.getAlternativeResourceIds().get(0));
		
		saveWorkflow(workflow);
	}

	/**
	 * @param workflow the workflow to set
	 */
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.command.Command#undo()
	 */
	@Override
	public void undo() {
		
		logger.warn("this command cannot be undone without breaking the data consistency!");
	}

}
