package com.weltavex.core.planning.command;

import com.weltavex.core.base.command.SetStateCommand;
import com.weltavex.core.base.command.SetToCreatedCommand;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import java.util.HashSet;
import java.util.Set;

/**
 * This command unplans a specified workflow by setting all its planned tasks
 * back to created state and removing their resources.
 * 
 *
 */
public class UnplanWorkflowCommand extends SetStateCommand {

	protected Workflow workflow;
	
	/**
	 * the resources of the tasks that were unplanned by this command
	 */
	protected Set<Resource> involvedResources;
	
	/**
	 * The set is never cleared, so repeated doCommand calls add to the same set.
	 */
	public UnplanWorkflowCommand() {
		involvedResources = new HashSet<Resource>();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.command.Command#doCommand()
	 */
	@Override
	public void doCommand() {
		
		// A null workflow makes the command do nothing.
		if (workflow == null)
			return;
		
		// The order state is checked by workflow id before the workflow is locked.
		checkOrderProcessingState(workflow.getId());
		
		lockObject(workflow);
		
		for (Task task : workflow.getElementsFlatList()) {
			Resource resource = task.getResource();
			// A task without a resource is skipped: it is not set to created and not recorded.
			if (resource == null) continue;
			
			involvedResources.add(resource);
			
			SetToCreatedCommand setToCreatedCommand = new SetToCreatedCommand();
			setToCreatedCommand.setTask(task);
			setToCreatedCommand.doCommand();
			
			// The resource id is cleared only after the state change, which runs while the task
			// still has its resource.
			task.setResourceId(null);
		}
		
		TransactionThreadLocal.getTransaction().getFilter().update(workflow);
	}

	/**
	 * @param workflow the workflow to set
	 */
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	/**
	 * @return the involvedResources
	 */
	public Set<Resource> getInvolvedResources() {
		return involvedResources;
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
