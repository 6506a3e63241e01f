/*
 * Builds a sub-workflow for a given task from the inherited script, starting no earlier than now.
 * The id can be given through setId or is derived from the task id, and the created workflow is
 * read back through getWorkflow. It drops the "direction" objective copied from the script. A true
 * boolean "reverse" objective on the task's top-level workflow makes script elements be created in
 * reverse order.
 */
package com.weltavex.core.planning.command;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.DescriptiveTask;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.ScriptElement;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.parameter.BooleanParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.planning.policy.workflowcreation.DefaultWorkflowCreation;

import java.util.Collections;
import java.util.List;

public class CreateWorkflowFromTaskCommand extends CreateWorkflowCommand {

	// input
	private Task initialTask;
	private String id;
	
	@Override
	public void doCommand() {
		
		try {
			
			// generate id if none given
			id = id == null ? initialTask.getId() + "_subWorkflow" : id;
			
			// get input values 
			String topLevelWorkflowId = initialTask.getTopLevelWorkflow().getId();
			long startOfWorkflow = initialTask.getStart();
			// Example: a task start one hour ahead is kept, and a start already passed becomes the
			// current time.
			startOfWorkflow = Math.max(System.currentTimeMillis(), startOfWorkflow);
			
			// create workflow
			workflow = new Workflow(id, script.getName(), script.getType());
			workflow.setParent(initialTask.getParent());
			workflow.setDate(startOfWorkflow);
			workflow.setTimeOrdering(script.getTimeOrdering());
			
			// create workflow	
			DefaultWorkflowCreation defaultWorkflowCreation = new DefaultWorkflowCreation();
			
			defaultWorkflowCreation.evaluateParameterMap(workflow, script);
			if (script.getDescriptiveObjectives() != null) {
				defaultWorkflowCreation.createObjectives(workflow, script.getDescriptiveObjectives());
			}
			
			// remove the direction item from the objectives
			workflow.getObjectives().removeParameterBy("direction");
			
			List<ScriptElement> elements = script.getElements();
			boolean reverse = false;
			Parameter parameter = initialTask.getTopLevelWorkflow().getObjectives().getParameterBy("reverse");
			// A missing or non-boolean "reverse" parameter leaves the script order unchanged.
			if (parameter != null && parameter instanceof BooleanParameter) {
				reverse = ((BooleanParameter) parameter).getValue();
			}
			if (reverse) {
				// Collections.reverse reorders the list returned by getElements in place rather
				// than a copy.
				Collections.reverse(elements);
			}
			// Element order matters here because tasks and sub-workflows are created and added in
			// exactly this sequence.
			for (ScriptElement scriptElement : elements) {
				if (scriptElement instanceof DescriptiveTask) {
					defaultWorkflowCreation.createTask((DescriptiveTask) scriptElement, workflow, topLevelWorkflowId);
				}
				else if (scriptElement instanceof Script) {
					defaultWorkflowCreation.createSubworkflow((Script) scriptElement, workflow, topLevelWorkflowId);
				}
			}
		}
		catch (Exception e) {
			logger.error(e, e);
			String message = "Exception in " + getClass().getSimpleName() +
					" while creating a " + Workflow.class.getSimpleName() + 
					" from " + Task.class.getSimpleName() + " " + 
					initialTask.getLocator();
			RSPException rsp = new RSPException(message, "rsp.message", e );
			rsp.addProperty("message", message);
		    throw rsp;
		}			
	}
	
	
	public void setInitialTask(Task initialTask) {
		this.initialTask = initialTask;
	}
	
	
	public void setId(String id) {
		this.id = id;
	}
	
	public Workflow getWorkflow() {
		return workflow;
	}
	
}
