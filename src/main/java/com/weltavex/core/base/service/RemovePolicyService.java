/*
 * Removes a policy of the given type from the root object a locator points at. doService picks the
 * command class from the first element of the locator path and resolves the root object. It then
 * queues that single command on the service transaction and commits it before returning SUCCESS.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.RemovePolicyCommand;
import com.weltavex.core.base.command.RemovePolicyFromScriptCommand;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * This service handles commands to remove a policy from scripts, resources and orders.
 * 
 */
public class RemovePolicyService extends AbstractService {

	private static final long serialVersionUID = 1l;

	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {

		// Cast
		final Argument argument = (Argument) arg;

		final Locator coreObjectLocator = argument.locator;

		// The first path element is compared with the simple class name "Script". A path starting
		// with "Script" takes the script branch, and any other first element, for example
		// "Resource", takes the generic branch.
		final String parentType = coreObjectLocator.getPath().get(0);

		/*
		 * Scripts are handled by a dedicated command; all other core objects use
		 * the generic one.
		 */

		if (parentType.equals(Script.class.getSimpleName())) {

			// This branch is reached only when the path starts with "Script", so the cast expects
			// the root object to be a Script.
			final Script script = (Script) FeatherliteAgent.getRootObject(coreObjectLocator);

			final RemovePolicyFromScriptCommand cmd = new RemovePolicyFromScriptCommand();
			cmd.setCoreObject(script);
			cmd.setType(argument.type);

			final RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
			transaction.addCommand(cmd);
			transaction.commit();

		} else {

			// Any other root object only has to be an ICoreObject. A root that is not one throws
			// ClassCastException before the transaction is fetched.
			final ICoreObject object = (ICoreObject) FeatherliteAgent.getRootObject(coreObjectLocator);

			final RemovePolicyCommand cmd = new RemovePolicyCommand();
			cmd.setCoreObject(object);
			cmd.setType(argument.type);

			final RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
			transaction.addCommand(cmd);
			transaction.commit();
		}

		// Return result
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1l;

		public Locator locator;

		/**
		 * The type is passed unchanged to whichever command the branch builds.
		 */
		public String type;
	}
}
