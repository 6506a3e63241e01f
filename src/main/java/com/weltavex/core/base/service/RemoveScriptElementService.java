package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.RemoveScriptElementCommand;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.ScriptElement;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * This service can remove a script element from the SnapshotView.
 * 
 */
public class RemoveScriptElementService extends AbstractService {

	private static final long serialVersionUID = 1l;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	/**
	 * Resolves the locator twice, first to its root script and then to the child element inside
	 * that script.
	 */
	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {

		// Cast
		final Argument argument = (Argument) serviceArgument;

		// Get script element from snapshot
		final Script root = (Script) FeatherliteAgent.getRootObject(argument.locator);
		// Throws ClassCastException if the located child is not a ScriptElement.
		final ScriptElement element = (ScriptElement) FeatherliteAgent.getChildElement(root, argument.locator);

		// Get transaction and add command
		final RSPTransaction transaction = FeatherliteAgent.getTransaction(this);

		final RemoveScriptElementCommand command = new RemoveScriptElementCommand();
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
		 * A locator that points at a child script element.
		 */
		public Locator locator;

	}
}
