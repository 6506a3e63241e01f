/*
 * Moves a task to STARTED after two checks: the task itself must still be before STARTED, and each
 * backward dependent must be at least STARTED. When the parent workflow orders by start time,
 * dependents in the same workflow are exempt from the second check, and every task of that
 * workflow is started together; otherwise only the requested task is started. All commands go to
 * one control handler, and any failed check throws before a command is queued.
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
import com.weltavex.core.control.command.EvictTaskToStartedCommand;
import com.weltavex.core.control.handler.ControlHandler;

public class EvictTaskToStartedService extends AbstractControllingState{
	
	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument argument) {
		Argument arg = (Argument)argument;
		Workflow workflow = (Workflow)FeatherliteAgent.getRootObject(arg.locator);
		Task task = (Task)FeatherliteAgent.getChildElement(workflow,arg.locator);
		// A task already at STARTED, or in any state comparing above it, is refused. The message
		// and the locator property use the task's locator, not its id.
		if(task.getState().compareTo(PlanningState.STARTED)>=0){
			StringBuilder messageBuilder = new StringBuilder();
			messageBuilder.append("Cannot switch task ").append(task.getLocator());
			messageBuilder.append(" to state ").append(PlanningState.STARTED);
			messageBuilder.append(", since this task has state ").append(task.getState());
			messageBuilder.append(" which is beyond ").append(PlanningState.STARTED);
			RSPException exception = new RSPException(messageBuilder.toString(),"rsp.execution.evictToState");
			exception.addProperty("targetState", PlanningState.STARTED.toString());
			exception.addProperty("currentState", task.getState().toString());
			exception.addProperty("locator", task.getLocator().toString());
			throw exception;
		}
		Workflow parentWorkflow = task.getParent();
		// Only the exact, case-sensitive strings Start and StartCalendar turn on start-time
		// ordering.
		boolean isStartTimeOrdering = parentWorkflow.getTimeOrdering().equals("Start")||parentWorkflow.getTimeOrdering().equals("StartCalendar");
		DependentElementInDirectionNavigator dependentElementNavigator = new DependentElementInDirectionNavigator(task,"backward");
		for(Object dependent:dependentElementNavigator.perform()){
			WorkflowElement dependentElement = (WorkflowElement)dependent;
			// Under start-time ordering, dependents in the same workflow are skipped because the
			// loop below starts them along with this task. Dependents in other workflows are still
			// checked.
			if(isStartTimeOrdering && parentWorkflow.equals(dependentElement.getParent())){
				continue;
			}
			// check if all backward dependencies are at least STARTED
			if(dependentElement.getState().compareTo(PlanningState.STARTED)<0){
				StringBuilder messageBuilder = new StringBuilder();
				messageBuilder.append("Cannot switch to state ").append(PlanningState.STARTED.toString());
				messageBuilder.append(". A dependent Task of Task with path ").append(task.getId());
				messageBuilder.append(" in order net ").append(task.getOrderNetId());
				messageBuilder.append(" is in state before STARTED!");
				RSPException exception = new RSPException(messageBuilder.toString(),"rsp.execution.evictStateFailedByDependency");
				exception.addProperty("targetState", PlanningState.STARTED.toString());
				exception.addProperty("path", task.getId());
				exception.addProperty("orderNet", task.getOrderNetId());
				throw exception;
			}	
		}
		// One handler, fetched with true, receives every command this call queues.
		ControlHandler controlHandler = RSPContainerHelper.getControlHandler(true);
		if(isStartTimeOrdering){// start all tasks of the workflow together
			// Every Task element of the parent workflow gets its own command, including the
			// requested task. Only the requested task's own state was checked above.
			for(WorkflowElement element:parentWorkflow.getElements()){
				if(element instanceof Task){
					Task parallelTask = (Task)element;
					EvictTaskToStartedCommand command = new EvictTaskToStartedCommand();
					command.setTask(parallelTask);
					controlHandler.addCommand(command);
				}else{
					// A non-Task element is only logged. No command is queued for it, and the loop
					// continues.
					logger.error("Cannot set a workflow to started, and you should not be parallel planning a workflow!");
				}
			}
		}else{
			EvictTaskToStartedCommand command = new EvictTaskToStartedCommand();
			command.setTask(task);
			controlHandler.addCommand(command);
		}
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}
}
