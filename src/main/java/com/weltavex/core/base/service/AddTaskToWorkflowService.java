/*
 * Adds a task to a workflow. doService resolves the workflow named by the argument's locator and
 * builds one command holding the task and that workflow. It then commits the command in this
 * service's transaction.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddTaskCommand;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

public class AddTaskToWorkflowService extends AbstractService {

    private static final long serialVersionUID = 1L;

    @Override
    public ServiceResult doService(ServiceArgument arg) throws Exception {
	Argument argument = (Argument) arg;
	IAgentObject agentObject = FeatherliteAgent.getRootObject(argument.workflowLocator);
	// The same locator is used twice. First it finds the root object, which must be a Workflow for
	// this cast. Then it reaches the nested element it points to, which must also be a Workflow
	// for the cast when the command is filled.
	agentObject = FeatherliteAgent.getChildElement((Workflow) agentObject, argument.workflowLocator);

	AddTaskCommand command = new AddTaskCommand();
	command.setTask(argument.task);
	command.setWorkflow((Workflow) agentObject);

	RSPTransaction tx = FeatherliteAgent.getTransaction(this);
	tx.addCommand(command);
	tx.commit();
	return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

    @Override
    public Argument getArgumentInstance() {
	return new Argument();
    }

    /**
     *
     * @see {@link Argument#task} and {@link Argument#workflowLocator}
     */
    public class Argument implements ServiceArgument {

	private static final long serialVersionUID = 1L;

	public Task task;

	/**
	 * locator to the workflow the task is added to
	 */
	public Locator workflowLocator;

    }

}
