/*
 * Removes one state variable from a resource. The locator's root resolves the Resource, and its
 * fourth path element selects the state variable. A RemoveStateVariableCommand that holds both is
 * committed through the service transaction.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.RemoveStateVariableCommand;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

public class RemoveStateVariableService extends AbstractService {

	private static final long serialVersionUID = 1l;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {

		// Cast
		final Argument argument = (Argument) serviceArgument;

		// Get resource and the state variable to remove
		final Resource resource = (Resource) FeatherliteAgent.getRootObject(argument.locator);
		// Index 3 of the path is the key passed to getStateVariableBy, so the locator path must
		// have at least four elements. The lookup result goes to the command without a check.
		final StateVariable stateVariable = resource.getStateVariableBy(argument.locator.getPath().get(3));

		final RemoveStateVariableCommand command = new RemoveStateVariableCommand();
		command.setResource(resource);
		command.setStateVariable(stateVariable);

		// Get transaction and add command
		final RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		transaction.addCommand(command);
		transaction.commit();

		// Return result
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1l;

		public Locator locator;
	}
}
