package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddParameterCommand;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

import java.util.Collection;

/**
 * Adds one or more {@link Parameter} objects to the specified {@link ParameterizedElement} object.
 * 
 *
 */
public class AddParameterCollectionService extends AbstractService {

	private static final long serialVersionUID = 1L;

	/**
	 * The argument which holds a collection of parameters, the {@link ParameterizedElement} locator,
	 * and an override flag.
	 * 
	 */
	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		/**
		 * The locator.
		 */
		public Locator locator;
		/**
		 * The parameters.
		 */
		public Collection<Parameter<?>> parameters;
		/**
		 * The override flag.
		 */
		public boolean override = false;

	}

	/** 
	 * 
	 * @see com.weltavex.core.base.service.AbstractService#getArgumentInstance()
	 */
	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}
	
	/**
	 * @see com.weltavex.core.base.service.AbstractService#doService(com.weltavex.core.base.service.ServiceArgument)
	 */
	@Override
	public ServiceResult doService(ServiceArgument genArg) {
		Argument arg = (Argument) genArg;
		// The locator is resolved with getAgentObject rather than getRootObject, and the result
		// must be a ParameterizedElement.
		ParameterizedElement element = (ParameterizedElement) FeatherliteAgent.getAgentObject(arg.locator);
		RSPTransaction trans = FeatherliteAgent.getTransaction(this);
		// The commit sits in finally, so if building commands fails part way, for example with a
		// NullPointerException on a null parameters collection, the commands already queued are
		// still committed before the exception propagates.
		try {
			for (Parameter parameter : arg.parameters) {
				AddParameterCommand command = new AddParameterCommand();
				command.setElement(element);
				command.setParameter(parameter);
				// Every parameter gets the same override flag, which is false unless the caller
				// sets it.
				command.setOverride(arg.override);
				trans.addCommand(command);
			}
		} finally {
			trans.commit();
		}
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

}
