/*
 * Closes and removes every workflow in the container's workflow map, removing each from the
 * transaction filter. With intrinsic persistence, each workflow's tasks are walked. For each task
 * that detach yields a resource for, the resource's activity for that task is deleted through the
 * activity DAO and removeOperators is called. The workflow itself is then removed through the
 * workflow DAO. detach and removeOperators are inherited through SetStateCommand, and undo does
 * nothing.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Activity;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RemoveAllWorkflowsCommand extends SetStateCommand {
	
	/**
	 * Null until doCommand; afterwards holds the removed workflows for getWorkflows.
	 */
	private List<Workflow> workflows;
	
	@Override
	public void doCommand() {

		@SuppressWarnings("unchecked")
		ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);
		workflows = new ArrayList<Workflow>();
		Iterator<String> it = workflowMap.keySet().iterator();
		while (it.hasNext()) {
			String id = it.next();
			Workflow workflow = (Workflow)workflowMap.getEntryBy(id);
			// Each workflow is set to CLOSED before the map is cleared.
			workflow.setState(PlanningState.CLOSED);		
			workflows.add(workflow);
		}
		workflowMap.clear();
		
		for (Workflow w : workflows) {
			TransactionThreadLocal.getTransaction().getFilter().remove(w);
		}
		
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && workflows.size()>0) {
			try {
				for (Workflow workflow : workflows) {
					logger.info("Pruning workflow: " + workflow.getId());
					
					// remove the activities and operators of each task
					Iterator tasks = workflow.getElementsFlatList().iterator();
					while (tasks.hasNext()) {
						Task task = (Task)tasks.next();
						
						// A null resource means nothing is pruned for that task: no activity is
						// deleted and removeOperators is not called.
						Resource r = detach(task);
						if (r != null) {
							logger.info("Pruning Resource: " + r.getId());
							
							Activity a = r.removeActivityFor(task);
							// A missing activity is logged as an error but does not stop the loop;
							// removeOperators still runs for the task.
							if (a == null) {
								logger.error("activity for task " + task.getLocator() + " on resource " + 
										r.getId() + " is null.");
							} else {
								RSPContainerHelper.getPersistenceHandler(true).getActivityDAO().remove(a);
								logger.info("Deleted activity: " + a.getId());
							}
							removeOperators(task, true);
						}
					}

					// The whole per-workflow loop shares one try, so a failure on any workflow
					// stops the remaining ones and is rethrown as an RSPException naming the
					// command.
					RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().remove(workflow);
				}
				
			} catch (Exception e) {
				logger.error(e, e);
				RSPException ex = new RSPException("Persistence operation failed in command " + getClass().getSimpleName(), "rsp.command.persistence.failed");
				ex.addProperty("command", getClass().getSimpleName());
				throw ex;
			}			
		}		
	}

	/**
	 * undo restores nothing: the cleared map, the CLOSED states and anything deleted through the
	 * DAOs stay as doCommand left them.
	 */
	@Override
	public void undo() {
		// do nothing
	}

	public List<Workflow> getWorkflows() {
		return workflows;
	}
}
