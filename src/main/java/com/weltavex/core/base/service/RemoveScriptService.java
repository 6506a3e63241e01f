package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.RemoveScriptCommand;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * This service can remove a script from the SnapshotView.
 * 
 */
public class RemoveScriptService extends AbstractService {

	private static final long serialVersionUID = 1l;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	/**
	 * Resolves the locator to its root script and removes it in its own transaction.
	 */
	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {

		// Cast
		final Argument argument = (Argument) serviceArgument;

		// Get script from snapshot
		final Script script = (Script) FeatherliteAgent.getRootObject(argument.locator);

		// Get transaction and add command
		final RSPTransaction transaction = FeatherliteAgent.getTransaction(this);

		final RemoveScriptCommand command = new RemoveScriptCommand();
		// The cast above throws if the locator's root is not a Script.
		command.setScript(script);
		transaction.addCommand(command);
		// Committed at once, so each call removes exactly one script.
		transaction.commit();

		// Return result
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1l;

		/**
		 * A locator that points at a script.
		 */
		public Locator locator;

	}
}
