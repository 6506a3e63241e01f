package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.RemoveStateValueCommand;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * Remove the state value of a state variable at a specific time.
 * 
 */
public class RemoveStateValueService extends AbstractService {

	private static final long serialVersionUID = 1l;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	/**
	 * Finds the state variable through its owning resource and removes its value at the given
	 * time.
	 */
	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {

		// cast
		final Argument argument = (Argument) serviceArgument;

		// Get state variable, parent must be a resource
		final Resource resource = (Resource) FeatherliteAgent.getRootObject(argument.parentLocator);
		// The fourth path segment (index 3) is used as the state variable id. A path with fewer
		// than four segments throws.
		final StateVariable stateVariable = resource
				.getStateVariableBy(argument.parentLocator.getPath().get(3));

		final RemoveStateValueCommand command = new RemoveStateValueCommand();
		command.setStateVariable(stateVariable);
		// The time is passed unchanged to select which value of the variable is removed.
		command.setTime(argument.time);

		// Get transaction and add command
		final RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		transaction.addCommand(command);
		transaction.commit();

		// Return result
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1l;

		/**
		 * A locator that points to the state variable you want to remove the value
		 * from.
		 */
		public Locator parentLocator;
		/**
		 * The point in time whose state value is removed.
		 */
		public long time;
	}
}
