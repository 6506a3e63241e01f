/*
 * Adds a list of workflows through a single collection command committed in one transaction,
 * rather than one command per workflow as the calendar collection service does.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddWorkflowCollectionCommand;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.ArrayList;
import java.util.List;

public class AddWorkflowCollectionService extends AbstractService {
    private static final long serialVersionUID = 1L;

    @Override
    public Argument getArgumentInstance() {
	return new Argument();
    }

    @Override
    public ServiceResult doService(ServiceArgument arg) {
	Argument argument = (Argument) arg;

	AddWorkflowCollectionCommand command = new AddWorkflowCollectionCommand();
	// The argument's list is passed to the command as it stands; the list starts empty when the
	// caller adds no workflows.
	command.setWorkflows(argument.workflows);

	RSPTransaction tx = FeatherliteAgent.getTransaction(this);
	tx.addCommand(command);
	tx.commit();
	return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

    public class Argument implements ServiceArgument {

	private static final long serialVersionUID = 1L;

	public List<Workflow> workflows = new ArrayList<Workflow>();

    }
}
