/*
 * Looks up an element by locator, wraps it with the argument's parameter in an
 * AddParameterCommand, and commits that one command through a transaction obtained for this
 * service. Callers take an empty Argument from getArgumentInstance, set parameter and locator, and
 * pass it to doService, which returns SUCCESS once commit returns.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddParameterCommand;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * Adds a {@link Parameter} to the specified {@link ParameterizedElement} object.
 * 
 *
 */
public class AddParameterService extends AbstractService {

	private static final long serialVersionUID = 1L;

	/**
	 * The argument which holds the parameter and the element locator.
	 * 
	 */
	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		/**
		 * The parameter.
		 */
		public Parameter<?> parameter;
		/**
		 * The locator.
		 */
		public Locator locator;
	}

	
	/** 
	 * @see com.weltavex.core.base.service.Service#getArgumentInstance()
	 */
	@Override
	public Argument getArgumentInstance() {
		// Argument is an inner class, so outside code needs a service instance to create one, and
		// this method supplies it.
		return new Argument();
	}
	
	/**
	 * @see com.weltavex.core.base.service.Service#doService(com.weltavex.core.base.service.ServiceArgument)
	 */
	@Override
	public ServiceResult doService(ServiceArgument genArg) {
		Argument arg = (Argument) genArg;
		// getAgentObject resolves the locator, and the result must be a ParameterizedElement or
		// the cast throws ClassCastException.
		ParameterizedElement element = (ParameterizedElement) FeatherliteAgent.getAgentObject(arg.locator);
		AddParameterCommand command = new AddParameterCommand();
		command.setElement(element);
		command.setParameter(arg.parameter);
		RSPTransaction trans = FeatherliteAgent.getTransaction(this);
		trans.addCommand(command);
		trans.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

}
