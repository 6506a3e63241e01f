package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddStateValueCommand;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.StateValue;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * 
 * Adds a {@link com.weltavex.core.base.model.stateVariable.StateValue} to a resource.
 * 
 * 
 */
public class AddStateValueService extends AbstractService {
	private static final long serialVersionUID = 1L;

	/**
	 * @see com.weltavex.core.base.service.Service#getArgumentInstance()
	 */
	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	/**
	 * Argument for {@link AddStateValueService}
	 * 
	 * 
	 */
	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		/**
		 * Locator for the {@link com.weltavex.core.base.model.Resource} to add the {@link com.weltavex.core.base.model.stateVariable.StateValue} to.
		 */
		public Locator locator;
		/**
		 * The value parameter to add.
		 */
		public StateValue<?> value;
	}

	/**
	 * @see com.weltavex.core.base.service.Service#doService(com.weltavex.core.base.service.ServiceArgument)
	 */
	@Override
	public ServiceResult doService(ServiceArgument genArg) {
		// The locator's root must be a Resource, and the state variable is named by the fourth
		// path element (index 3), which must be a String. A shorter path throws before any command
		// is built.
		Argument arg = (Argument) genArg;

		//retrieve root object via locator
		Resource parentResource = (Resource) FeatherliteAgent.getRootObject(arg.locator);
		//Retrieve StateVariable that we intend to add the StateValue to.
		StateVariable stateVariable = parentResource.getStateVariableBy(arg.locator.getPath().get(3));

		AddStateValueCommand command = new AddStateValueCommand();
		command.setResource(parentResource);
		command.setStateVariable(stateVariable);
		// The value is passed as given, so a null value reaches the command unchanged.
		command.setValue(arg.value);
		// The command is queued and committed in the same call.
		RSPTransaction trans = FeatherliteAgent.getTransaction(this);
		trans.addCommand(command);
		trans.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

}
