/*
 * Builds a sub-workflow for a master task from the inherited script, then copies a slave task's
 * duration, quantity and start onto one Produce task in it. The caller sets the master task and
 * the three slave values through the setters, calls doCommand, and reads the result back through
 * getWorkflow. The Produce task is matched on its first alternative resource id. The first
 * workflow element is tried before a flat scan of all tasks. Any exception is logged and rethrown
 * as an RSPException that names the master task's locator.
 */
package com.weltavex.core.planning.command;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.DescriptiveTask;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.ScriptElement;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.planning.policy.workflowcreation.DefaultWorkflowCreation;

import java.util.Iterator;

public class CreateWorkflowFromRemoteTaskCommand extends CreateWorkflowCommand {

	// input
	private Task masterTask;
	/**
	 * End time of the slave task, in the same millisecond clock as System.currentTimeMillis, since
	 * the two are compared below.
	 */
	private long slaveTaskEnd;
	private double slaveTaskQuantity;
	private long slaveTaskDuration;
	
	@Override
	public void doCommand() {
		
		try {
			String id = masterTask.getId() + "_subWorkflow";
			String topLevelWorkflowId = masterTask.getTopLevelWorkflow().getId();
			// The workflow never starts in the past: with a slave end 5000 ms from now it starts
			// then, and with a slave end already passed it starts now.
			long startOfWorkflow = Math.max(System.currentTimeMillis(), slaveTaskEnd);			 
			workflow = new Workflow(id, script.getName(), script.getType());
			workflow.setParent(masterTask.getParent());
			workflow.setDate(startOfWorkflow);
			workflow.setTimeOrdering(script.getTimeOrdering());
			
			// create workflow	
			DefaultWorkflowCreation defaultWorkflowCreation = new DefaultWorkflowCreation();
			
			defaultWorkflowCreation.evaluateParameterMap(workflow, script);
			if (script.getDescriptiveObjectives() != null) {
				defaultWorkflowCreation.createObjectives(workflow, script.getDescriptiveObjectives());
			}
			
			for (ScriptElement scriptElement : script.getElements()) {
				if (scriptElement instanceof DescriptiveTask) {
					defaultWorkflowCreation.createTask((DescriptiveTask) scriptElement, workflow, topLevelWorkflowId);
				}
				else if (scriptElement instanceof Script) {
					defaultWorkflowCreation.createSubworkflow((Script) scriptElement, workflow, topLevelWorkflowId);
				}
			}
			
			// write slave values
			String resourceId = masterTask.getResourceId();
			
			logger.info("Master task is placed on " + resourceId);

			boolean slaveTaskMatched = false;
			WorkflowElement workflowElement = workflow.getElements().get(0);
			if (workflowElement instanceof Task && ((Task)workflowElement).getType().equals("Produce")) {
				Task producetask = (Task) workflowElement;
				// Only the first alternative resource id is compared, so a task that lists the
				// master's resource further down its alternatives is not matched.
				if (resourceId.equals(producetask.getAlternativeResourceIds().get(0))) {
					producetask.setDuration(slaveTaskDuration);
					// Start is derived backwards from the end: an end of 10000 and a duration of
					// 3000 give a start of 7000.
					producetask.setStart(slaveTaskEnd - slaveTaskDuration);
					producetask.setQuantity(slaveTaskQuantity);
					logger.info("Setting slave task values onto task " + producetask.getLocator().toString());
					slaveTaskMatched = true;
				}
			}
			if (!slaveTaskMatched) {
				// try to match the slave task by iterating over all tasks on the workflow
				Iterator<Task> taskIterator = workflow.getElementsFlatList().iterator();
				// The loop stops at the first match, so at most one task receives the slave
				// values, and the search may revisit the first element already tested above.
				while (!slaveTaskMatched && taskIterator.hasNext()) {
					Task producetask = taskIterator.next();
					if (producetask.getType().equals("Produce") && resourceId.equals(producetask.getAlternativeResourceIds().get(0))) {
						producetask.setDuration(slaveTaskDuration);
						producetask.setStart(slaveTaskEnd - slaveTaskDuration);
						producetask.setQuantity(slaveTaskQuantity);
						logger.warn("The correspoding produce task for the slave task should be the first task on the workflow!");
						logger.info("Setting slave task values onto task " + producetask.getLocator().toString());
						slaveTaskMatched = true;
					}
				}
			}
			// An unmatched slave task only produces a warning, and the workflow is still kept as
			// the result.
			if (!slaveTaskMatched) {
				logger.warn("No corresponding produce task found for master task: " +  masterTask.getLocator().toString());
			}
		}
		catch (Exception e) {
			logger.error(e, e);
			String message = "Exception in " + getClass().getSimpleName() +
					" while creating a " + Workflow.class.getSimpleName() + 
					" from " + Task.class.getSimpleName() + " " + 
					masterTask.getLocator();
			RSPException rsp = new RSPException(message, "rsp.message", e );
			rsp.addProperty("message", message);
		    throw rsp;
		}			
	}
	
	
	public void setMasterTask(Task masterTask) {
		this.masterTask = masterTask;
	}
	
	public Workflow getWorkflow() {
		return workflow;
	}


	public void setSlaveTaskDuration(long slaveTaskDuration) {
		this.slaveTaskDuration = slaveTaskDuration;
	}


	public void setSlaveTaskEnd(long slaveTaskEnd) {
		this.slaveTaskEnd = slaveTaskEnd;
	}


	public void setSlaveTaskQuantity(double slaveTaskQuantity) {
		this.slaveTaskQuantity = slaveTaskQuantity;
	}
	
}
