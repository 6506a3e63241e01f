package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.RemoveParameterCommand;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * This service handles commands to remove a parameter from certain element.
 * 
 */
public class RemoveParameterService extends AbstractService {

	private static final long serialVersionUID = 1l;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	/**
	 * Resolves the locator with getAgentObject and removes one parameter from that element in its
	 * own transaction.
	 */
	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {

		// cast
		final Argument argument = (Argument) serviceArgument;

		// Get element
		final ParameterizedElement element = (ParameterizedElement) FeatherliteAgent.getAgentObject(argument.locator);

		// Create command to remove a parameter
		final RemoveParameterCommand command = new RemoveParameterCommand();
		command.setElement(element);
		// The parameter id is passed unchanged. Nothing here checks that the element has such a
		// parameter.
		command.setParameterId(argument.parameterId);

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
		 * The object found here must be a ParameterizedElement, or the cast above throws.
		 */
		public Locator locator;

		/**
		 * ID of the parameter to remove.
		 */
		public String parameterId;
	}
}
