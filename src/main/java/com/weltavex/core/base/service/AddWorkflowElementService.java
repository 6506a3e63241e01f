/*
 * Adds an element to a workflow. doService resolves the parent workflow from the locator in two
 * steps, first the root object and then the child the locator names. Both must be Workflow
 * instances for the casts to succeed. It then commits one command holding the element and that
 * parent.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddWorkflowElementCommand;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

public class AddWorkflowElementService extends AbstractService {
    private static final long serialVersionUID = 1L;

    @Override
    public ServiceResult doService(ServiceArgument arg) throws Exception {
	Argument argument = (Argument) arg;

	IAgentObject agentObject = FeatherliteAgent.getRootObject(argument.parentLocator);
	agentObject = FeatherliteAgent.getChildElement((Workflow) agentObject, argument.parentLocator);

	RSPTransaction tx = FeatherliteAgent.getTransaction(this);

	// Commit sits in finally, so it runs even when building or adding the command throws, and that
	// exception still propagates after the commit.
	try {
	    AddWorkflowElementCommand command = new AddWorkflowElementCommand();
	    command.setWorkflowElement(argument.workflowElement);
	    command.setParentWorkflow((Workflow) agentObject);
	    tx.addCommand(command);
	} finally {
	    tx.commit();
	}
	return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

    @Override
    public Argument getArgumentInstance() {
	return new Argument();
    }

    /**
     *
     * @see {@link Argument#workflowElement} and {@link Argument#parentLocator}
     */
    public class Argument implements ServiceArgument {
	private static final long serialVersionUID = 1L;

	public WorkflowElement workflowElement;

	/**
	 * locator to the parent workflow of the element
	 */
	public Locator parentLocator;
    }
}
