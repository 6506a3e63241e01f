/*
 * Moves one task to PLANNED after checking that no task found backward from it has moved past
 * CREATED. The dependency rule is the same as in the CREATED eviction; only the target state in
 * the message, the exception property and the command differ. If any dependent fails, nothing is
 * queued; otherwise one command goes to the control handler.
 */
package com.weltavex.core.control.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.query.navigator.DependentElementInDirectionNavigator;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.control.command.EvictTaskToPlannedCommand;

public class EvictTaskToPlannedService extends AbstractControllingState{
	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument argument) {
		Argument arg = (Argument)argument;
		// The locator's root gives the workflow, and the same locator then picks the task inside
		// it. The casts assume these are a Workflow and a Task.
		Workflow workflow = (Workflow)FeatherliteAgent.getRootObject(arg.locator);
		Task task = (Task)FeatherliteAgent.getChildElement(workflow,arg.locator);
		// check if all backward dependencies are in CREATED  state 
		// we cannot set a Task to PLANNED if any dependent Task is in
		// state beyond CREATED
		DependentElementInDirectionNavigator dependentElementNavigator = new DependentElementInDirectionNavigator(task,"backward");
		// The navigator collects dependents in the backward direction from the task. With none,
		// the loop is skipped.
		for(Object dependent:dependentElementNavigator.perform()){
			WorkflowElement dependentElement = (WorkflowElement)dependent;
			// A dependent at exactly CREATED, or in a state comparing below it, passes. The first
			// one comparing above CREATED throws and ends the loop.
			if(dependentElement.getState().compareTo(PlanningState.CREATED)>0){
				StringBuilder messageBuilder = new StringBuilder();
				messageBuilder.append("Cannot switch to state ").append(PlanningState.PLANNED.toString());
				messageBuilder.append(". A dependent Task of Task with path ").append(task.getId());
				messageBuilder.append(" in order net ").append(task.getOrderNetId());
				messageBuilder.append(" is in state beyond CREATED!");
				// The error key is shared with the other dependency checks. targetState carries
				// PLANNED so the caller can tell which switch failed.
				RSPException exception = new RSPException(messageBuilder.toString(),"rsp.execution.evictStateFailedByDependency");
				exception.addProperty("targetState", PlanningState.PLANNED.toString());
				exception.addProperty("path", task.getId());
				exception.addProperty("orderNet", task.getOrderNetId());
				throw exception;
			}	
		}
		EvictTaskToPlannedCommand command = new EvictTaskToPlannedCommand();
		command.setTask(task);
		// SUCCESS means only that the command was passed to the handler, which is fetched with
		// true.
		RSPContainerHelper.getControlHandler(true).addCommand(command);
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}
}
