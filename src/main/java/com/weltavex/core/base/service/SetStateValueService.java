/*
 * Appends a new value to one state variable of a resource and commits it as an
 * AddStateValueCommand in a transaction. The resource comes from the locator, and the state is
 * picked by the locator's last path element. A failed lookup throws an RSPException rather than
 * returning an error result. A normal return always carries status SUCCESS.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddStateValueCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.StateValue;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * set the state value of the specified state variable to the specified value.
 */
public class SetStateValueService extends AbstractService {
	private static final long serialVersionUID = 1L;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {
		Argument argument = (Argument) serviceArgument;

		Resource rootObject = (Resource) FeatherliteAgent.getRootObject(argument.locator);
		// Unlike the slot size service, a missing resource is thrown as an exception rather than
		// returned as a status ERROR result.
		if( rootObject == null ) {
			throw new RSPException("Resource "+argument.locator+" does not exist", "rsp.notExistWithId", "something", "Resource", "id", argument.locator.toString());
		}
		
		// The state id is the last element of the locator path, so a path ending in "temp" gives
		// the id "temp". An empty path makes the index -1, and get then throws.
		String id = argument.locator.getPath().get(argument.locator.getPath().size() - 1);
		
		StateVariable targetState = rootObject.getStateVariableBy(id);
		if (targetState == null) {
			logger.error("Locator: " + argument.locator.toString());
			// The $-placeholders in the message have the same names as the properties added below.
			RSPException exception = new RSPException("$state with id $stateId on resource $resourceId does not exist", "rsp.state.notExistOnResource");
			exception.addProperty("state", "FloatState");
			exception.addProperty("stateId", id);
			exception.addProperty("resourceId", argument.locator.toString());
			throw exception;
		}

		// The command is filled completely before it is added to the transaction, and targetValue
		// is passed on as given, without any check.
		AddStateValueCommand command = new AddStateValueCommand();
		command.setResource(rootObject);		
		command.setStateVariable(targetState);
		command.setValue(argument.targetValue);
		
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
		 * the value
		 */
		public StateValue<?> targetValue;
	}

}
