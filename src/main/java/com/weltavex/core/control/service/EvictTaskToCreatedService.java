/*
 * Moves one task back to CREATED, but only if every task found in the backward direction from it
 * is still at CREATED or earlier. The locator names both the root workflow and the task inside it.
 * The dependency check throws before anything is queued. On success the eviction command goes to
 * the control handler, not into a transaction committed here.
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
import com.weltavex.core.control.command.EvictTaskToCreatedCommand;

public class EvictTaskToCreatedService extends AbstractControllingState {
	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument argument) {
		Argument arg = (Argument)argument;
		// The locator is resolved twice: first to its root workflow, then to the child element of
		// that workflow it points to.
		Workflow workflow = (Workflow)FeatherliteAgent.getRootObject(arg.locator);
		Task task = (Task)FeatherliteAgent.getChildElement(workflow,arg.locator);
		// check if all backward dependencies are in CREATED  state 
		// we cannot set a Task to CREATED if any dependent Task is in
		// state beyond CREATED
		DependentElementInDirectionNavigator dependentElementNavigator = new DependentElementInDirectionNavigator(task,"backward");
		// With no backward dependents the loop is skipped and the command is queued directly.
		for(Object dependent:dependentElementNavigator.perform()){
			WorkflowElement dependentElement = (WorkflowElement)dependent;
			// The first dependent whose state compares above CREATED throws, so the remaining
			// dependents are not checked.
			if(dependentElement.getState().compareTo(PlanningState.CREATED)>0){
				StringBuilder messageBuilder = new StringBuilder();
				messageBuilder.append("Cannot switch to state ").append(PlanningState.CREATED.toString());
				messageBuilder.append(". A dependent Task of Task with path ").append(task.getId());
				messageBuilder.append(" in order net ").append(task.getOrderNetId());
				messageBuilder.append(" is in state beyond CREATED!");
				// The message key, together with the targetState, path and orderNet properties,
				// lets the caller report the failure. The task id serves as the path.
				RSPException exception = new RSPException(messageBuilder.toString(),"rsp.execution.evictStateFailedByDependency");
				exception.addProperty("targetState", PlanningState.CREATED.toString());
				exception.addProperty("path", task.getId());
				exception.addProperty("orderNet", task.getOrderNetId());
				throw exception;
			}	
		}
		EvictTaskToCreatedCommand command = new EvictTaskToCreatedCommand();
		command.setTask(task);
		// The handler is fetched with true. SUCCESS means only that the command was handed to it.
		RSPContainerHelper.getControlHandler(true).addCommand(command);
		
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}
}
