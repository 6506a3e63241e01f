/*
 * Deletes a workflow and cleans up what its tasks left on their resources. For each task placed on
 * a resource, it removes the task's activity and trims that resource's state variables, persisting
 * each change when intrinsic persistence is enabled. Afterwards it removes the workflow from the
 * workflow map and the transaction filter, refreshes the filter for every touched resource, and
 * deletes the persisted workflow. A null workflow or any persistence failure raises an
 * RSPException, and undo only logs a warning.
 */
package com.weltavex.core.planning.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Activity;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.stateVariable.StateValue;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeleteWorkflowCommand extends AbstractCommand {

	protected Workflow workflow;
	/**
	 * The set ensures a resource shared by several tasks gets one filter update; it is never
	 * cleared, so reusing the command carries resources over.
	 */
	protected Set<Resource> resourcesTouched = new HashSet<Resource>();


	@Override
	public void doCommand() {
		
		if (workflow == null) {
			RSPException rsp  = new  RSPException("The workflow is null!", "rsp.null");
			rsp.addProperty("something", Workflow.class.getSimpleName());
			throw rsp;
		}
		
		lockObject(workflow);

		// One timestamp is taken up front so every state variable is trimmed against the same
		// point in time.
		long time = System.currentTimeMillis();

		for (Task task : workflow.getElementsFlatList()) {
			Resource resource = task.getResource();
			if (resource != null) {
				resourcesTouched.add(resource);
				Activity activity = resource.removeActivityFor(task);
				
				// A failed DAO removal aborts the whole command midway, after earlier tasks'
				// activities were already removed in memory.
				if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
					try {
						RSPContainerHelper.getPersistenceHandler(true).getActivityDAO().remove(activity);
					}
					catch (Exception e) {
						logger.error(e, e);
						RSPException rsp = new RSPException("Persistence operation failed in command " + this.getClass().getSimpleName(), "rsp.command.persistence.failed"); 
						rsp.addProperty("command", this.getClass().getSimpleName());
						throw rsp;
					}
				}
				
				Map<String, StateVariable<?>> svmap = resource.getStateVariableMap();
				for (String stateVariableName : svmap.keySet()) {
					StateVariable stateVariable = svmap.get(stateVariableName);
					deleteStateValuesBeforeTimePoint(stateVariable, time);
				}
			}

		}
		
		// Removal from the map and filter happens only after all tasks are processed, so a
		// persistence failure above leaves the workflow registered.
		RSPContainerHelper.getWorkflowMap(true).removeEntry(workflow);

		TransactionThreadLocal.getTransaction().getFilter().remove(workflow);

		// update filters for resources
		for (Resource resource : resourcesTouched) {
			TransactionThreadLocal.getTransaction().getFilter().update(resource);
			
		}
		
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().remove(workflow);
			}
			catch (Exception e) {
				logger.error(e, e);
				RSPException rsp = new RSPException("Persistence operation failed in command " + this.getClass().getSimpleName(), "rsp.command.persistence.failed"); 
				rsp.addProperty("command", this.getClass().getSimpleName());
				throw rsp;
			}
		}
	}

	
	/**
	 * Finds the value valid at the given time and asks for the head up to one millisecond before
	 * it. It removes every value in that head except those at time 0. Example: values at 0, 100
	 * and 200 with time 250 give the valid value at 200, a head bound of 199, and only the time-0
	 * value survives.
	 */
	private void deleteStateValuesBeforeTimePoint(StateVariable stateVariable, long time) {
		
		// delete all state values before the one valid at the time, except those at time 0
		StateValue stateValue = stateVariable.getValueAt(time);
		List<StateValue> list = stateVariable.getValueHead(stateValue.getTime() -1);
		// The early return also skips the persistence update when nothing was removed.
		if (list == null || list.size() == 0) {
			return;
		}
		for (int i = 0; i < list.size(); ++i) {
			StateValue value = list.get(i);
			if (value.getTime() > 0L) {
				stateVariable.removeValue(value);
			}
		}
		
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getStateVariableDAO().update(stateVariable);
			}
			catch (Exception e) {
				logger.error(e, e);
				RSPException rsp = new RSPException("Persistence operation failed in command " + this.getClass().getSimpleName(), "rsp.command.persistence.failed"); 
				rsp.addProperty("command", this.getClass().getSimpleName());
				throw rsp;
			}
		}
	}
	
	
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}
	
	@Override
	public void undo() {
		// Deleted activities, state values and persisted records are not restored, so undo only
		// warns.
		logger.warn("this command cannot be undone without breaking the data consistency!");
	}
	
}
