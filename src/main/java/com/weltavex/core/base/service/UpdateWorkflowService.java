/*
 * Updates one Workflow by wrapping it in an UpdateWorkflowCommand and committing that command in a
 * transaction that FeatherliteAgent supplies for this service.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.UpdateWorkflowCommand;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.transaction.RSPTransaction;

/**
 * Service for updating the given {@link Workflow} object.
 */
public class UpdateWorkflowService extends AbstractService {

	private static final long serialVersionUID = 1L;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument arg) {

		Argument argument = (Argument) arg;

		UpdateWorkflowCommand command = new UpdateWorkflowCommand();
		// The workflow is used exactly as supplied, with no lookup or null check before it reaches
		// the command.
		command.setWorkflow(argument.workflow);
		RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		// The command has to be added before commit, or the commit goes through without the
		// update.
		transaction.addCommand(command);
		transaction.commit();

		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	/**
	 * Argument of the Service
	 */
	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		public Workflow workflow;
	}

}
