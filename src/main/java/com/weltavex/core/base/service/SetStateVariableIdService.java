package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.SetStateVariableIdCommand;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * to set the id of a state within the resource.
 *
 */
public class SetStateVariableIdService extends AbstractService {
	private static final long serialVersionUID = 1L;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {
		Argument argument = (Argument) serviceArgument;

		Resource rootObject = (Resource) FeatherliteAgent.getRootObject(argument.locator);
		
		// The current id comes from the fourth path element (index 3), as in the state's own
		// locator /Resource/id/StateVariable/stateId.
		String id = argument.locator.getPath().get(3);
		
		StateVariable targetState = rootObject.getStateVariableBy(id);

		SetStateVariableIdCommand command = new SetStateVariableIdCommand();
		// argument.id is the new id. The state was looked up above by its old id from the locator.
		command.setId(argument.id);
		command.setStateVariable(targetState);
		
		RSPTransaction t = FeatherliteAgent.getTransaction(this);
		t.addCommand(command);
		t.commit();

		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;
		/**
		 * the locator of the state
		 */
		public Locator locator;
		/**
		 * the new id of the state
		 */
		public String id;
	}

}
