/*
 * Moves one task to EXECUTED with no state or dependency checks. The locator is resolved to its
 * root workflow and then to the task, and an eviction command for that task is handed to the
 * control handler.
 */
package com.weltavex.core.control.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.control.command.EvictTaskToExecutedCommand;

public class EvictTaskToExecutedService extends AbstractControllingState {
	
	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument argument) {
		Argument arg = (Argument)argument;
		Workflow workflow = (Workflow)FeatherliteAgent.getRootObject(arg.locator);
		Task task = (Task)FeatherliteAgent.getChildElement(workflow, arg.locator);
		EvictTaskToExecutedCommand command = new EvictTaskToExecutedCommand();
		command.setTask(task);
		// Unless the lookup throws, SUCCESS is returned as soon as the command has been queued.
		RSPContainerHelper.getControlHandler(true).addCommand(command);
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}
}
