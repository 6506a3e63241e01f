/*
 * Adds one workflow: doService wraps the argument's workflow in a single command, commits it in
 * this service's transaction and reports success.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddWorkflowCommand;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.transaction.RSPTransaction;

public class AddWorkflowService extends AbstractService {
    private static final long serialVersionUID = 1L;

    @Override
    public Argument getArgumentInstance() {
	return new Argument();
    }

    @Override
    public ServiceResult doService(ServiceArgument arg) {
	Argument argument = (Argument) arg;

	AddWorkflowCommand command = new AddWorkflowCommand();
	command.setWorkflow(argument.workflow);

	// The transaction is obtained after the command is built, and the command is added before
	// commit so that the commit applies it.
	RSPTransaction tx = FeatherliteAgent.getTransaction(this);
	tx.addCommand(command);
	tx.commit();
	return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

    /**
     *
     * @see {@link Argument#workflow}
     */
    public class Argument implements ServiceArgument {

	private static final long serialVersionUID = 1L;

	public Workflow workflow;

    }
}
