package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.RemoveResourceCommand;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * This service can remove a resource from the SnapshotView.
 * 
 */
public class RemoveResourceService extends AbstractService {

	private static final long serialVersionUID = 1l;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	/**
	 * Resolves the locator to its root resource and removes it in its own transaction.
	 */
	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {

		// Cast
		final Argument argument = (Argument) serviceArgument;

		// Get resource from snapshot
		final Resource resource = (Resource) FeatherliteAgent.getRootObject(argument.locator);

		// Create command
		final RemoveResourceCommand command = new RemoveResourceCommand();
		// The cast above throws if the locator's root is not a Resource.
		command.setResource(resource);

		// Get transaction and add command
		final RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		transaction.addCommand(command);
		// Committed at once, so each call removes a single resource.
		transaction.commit();

		// Return result
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1l;

		/**
		 * Must point at a resource.
		 */
		public Locator locator;
	}
}
