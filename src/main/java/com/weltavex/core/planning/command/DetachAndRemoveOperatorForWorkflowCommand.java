package com.weltavex.core.planning.command;

import com.weltavex.core.base.command.SetStateCommand;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.planning.policy.PlanningPolicy;

import java.util.HashSet;
import java.util.Set;

/**
 * Detaches every task of the given workflow from its resource, removes its
 * activity and operators, resets it to CREATED and unplans it.
 */

public class DetachAndRemoveOperatorForWorkflowCommand extends SetStateCommand {


	protected Workflow workflow;
	protected Set<Resource> involvedResources = new HashSet<Resource>();
	
	@Override
	public void doCommand() {
	
		// A null workflow is silently ignored.
		if (workflow == null) {
			return;
		}
		
		lockObject(workflow);

		for (Task task : workflow.getElementsFlatList()) {

			// only act if the task was assigned to a resource
			Resource assignedResource = detach(task);
			// Unassigned tasks keep their state and are not unplanned.
			if (assignedResource == null) {
				continue;
			}
			
			involvedResources.add(assignedResource);
			
			removeActivity(task, true);
			
			removeOperators(task, true);
			
			task.setState(PlanningState.CREATED);
			
			task.setResourceId(null);
			
			updateState(task.getParent(), true);

			// A failing unplan is only logged; the task stays detached and the loop continues.
			try {
				PlanningPolicy policy = (PlanningPolicy) assignedResource.getPolicyBy("PlanningPolicy");
				policy.unplan(task);
			}
			catch (Exception e) {
				logger.error(e, e);
			}
			
		}
		
		// register changed objects in the transaction filter
		TransactionThreadLocal.getTransaction().getFilter().update(workflow);
		for (Resource resource : involvedResources) {
			TransactionThreadLocal.getTransaction().getFilter().update(resource);
		}
	}

	
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}
	
	/**
	 * Returns the live set, filled only by doCommand.
	 */
	public Set<Resource> getInvolvedResources() {
		return involvedResources;
	}
	
	@Override
	public void undo() {
		logger.warn("this command cannot be undone without breaking the data consistency!");
	}
	
}
