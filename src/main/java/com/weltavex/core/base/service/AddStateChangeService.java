package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddStateChangeCommand;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.Operator;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

import java.util.List;

/**
 * Adds a {@link com.weltavex.core.base.model.stateVariable.StateChange} with a list of operators to a resource.
 *  
 * 
 * 
 */
public class AddStateChangeService extends AbstractService {
	
	private static final long serialVersionUID = 1L;

	/**
	 * @see com.weltavex.core.base.service.Service#getArgumentInstance()
	 */
	@Override
	public Argument getArgumentInstance() {		
		return new Argument();
	}
	
	/**
	 * Argument for {@link AddStateChangeService}
	 * 
	 * 
	 */	
	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Locator for the {@link com.weltavex.core.base.model.Resource} to add the {@link com.weltavex.core.base.model.stateVariable.StateChange} to.
		 */
		public Locator locator;
		/**
		 * The value parameter to add.
		 */
		public List<Operator<?>> value;	
	}

	/**
	 *  @see com.weltavex.core.base.service.Service#doService(com.weltavex.core.base.service.ServiceArgument)
	 */
	@Override
	public ServiceResult doService(ServiceArgument genArg) {
        // The locator's root must be a Resource, and the state variable is named by the fourth
        // path element (index 3), which must be a String. A shorter path throws before any command
        // is built.
        Argument arg = (Argument)genArg;

        //retrieve root object via locator
        Resource parentResource = (Resource)FeatherliteAgent.getRootObject(arg.locator);
        //Retrieve StateVariable that we intend to add the StateChange to.
        StateVariable stateVariable = parentResource.getStateVariableBy(arg.locator.getPath().get(3));

		AddStateChangeCommand command = new AddStateChangeCommand();
		command.setResource(parentResource);
		command.setStateVariable(stateVariable);
		// The operator list is passed as given, so a null or empty list reaches the command
		// unchanged.
		command.setValue(arg.value);
		// The command is queued and committed in the same call.
		RSPTransaction trans = FeatherliteAgent.getTransaction(this);
		trans.addCommand(command);
		trans.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

}
