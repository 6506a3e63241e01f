package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.RemoveWorkflowElementCommand;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * This service can remove a workflow element from the SnapshotView.
 * 
 */
public class RemoveWorkflowElementService extends AbstractService {

	private static final long serialVersionUID = 1l;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	/**
	 * Resolves the locator first to its root workflow and then to the child element inside it.
	 */
	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {

		// Cast
		final Argument argument = (Argument) serviceArgument;

		// Get element from snapshot
		final Workflow workflow = (Workflow) FeatherliteAgent.getRootObject(argument.locator);

		// Get element from locator
		final WorkflowElement element = (WorkflowElement) FeatherliteAgent.getChildElement(workflow, argument.locator);

		// Get transaction and add command
		final RSPTransaction transaction = FeatherliteAgent.getTransaction(this);

		final RemoveWorkflowElementCommand command = new RemoveWorkflowElementCommand();
		// The cast above throws if the located child is not a WorkflowElement.
		command.setElement(element);
		transaction.addCommand(command);
		// Committed right away, so each call removes one element in its own transaction.
		transaction.commit();

		// Return result
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1l;

		/**
		 * A locator that points a workflow element.
		 */
		public Locator locator;

	}
}
