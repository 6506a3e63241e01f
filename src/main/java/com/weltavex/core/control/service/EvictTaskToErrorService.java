/*
 * Moves one task to ERROR, which is allowed only once the task has reached EXECUTION or a later
 * state. The task is found through the locator's root workflow, only its own state is checked (not
 * its dependents), and the eviction command is passed to the control handler.
 */
package com.weltavex.core.control.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.control.command.EvictTaskToErrorCommand;

public class EvictTaskToErrorService extends AbstractControllingState {
	
	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument argument) {
		Argument arg = (Argument)argument;
		Workflow workflow = (Workflow)FeatherliteAgent.getRootObject(arg.locator);
		Task task = (Task)FeatherliteAgent.getChildElement(workflow,arg.locator);
		// A state that compares below EXECUTION is rejected. EXECUTION itself and any state
		// comparing above it pass.
		if(task.getState().compareTo(PlanningState.EXECUTION)<0){
			StringBuilder messageBuilder = new StringBuilder();
			messageBuilder.append("Task ").append(task.getId());
			messageBuilder.append(" of order net ").append(task.getOrderNetId());
			messageBuilder.append(" is in state ").append(task.getState());
			messageBuilder.append(" and cannot be switched to state ").append(PlanningState.ERROR);
			// Uses the same message key as the started-state service, with locator, currentState
			// and targetState properties. Here the locator property holds the task id.
			RSPException exception = new RSPException(messageBuilder.toString(),"rsp.execution.evictToState");
			exception.addProperty("locator", task.getId());
			exception.addProperty("currentState", task.getState().toString());
			exception.addProperty("targetState", PlanningState.ERROR.toString());
			throw exception;
		}
		EvictTaskToErrorCommand command = new EvictTaskToErrorCommand();
		command.setTask(task);
		RSPContainerHelper.getControlHandler(true).addCommand(command);
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}
}
