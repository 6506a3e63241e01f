package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.SetStateSlotSizeCommand;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.SlottedStateVariable;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * set the slot size of the local data of a slotted state variable.
 *
 */
public class SetStateSlotSizeService extends AbstractService {
	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) throws Exception {
		Argument argument = (Argument) serviceArgument;
		Resource rootObject = (Resource) FeatherliteAgent.getRootObject(argument.stateLocator);
		StateVariable state = (StateVariable) FeatherliteAgent.getChildElement(rootObject, argument.stateLocator);
		// A missing state is reported as a status ERROR result with the message, not as an exception,
		// so callers must check the status.
		if( state == null ) {
			String msg = "state "+argument.stateLocator.toString()+" is null";
			logger.error(msg);
			return new SimpleServiceResult(ServiceResult.ERROR, msg);
		}
		// Only slotted state variables keep a limited number of values; any other kind is refused
		// with status ERROR before a transaction is fetched.
		if( !(state instanceof SlottedStateVariable) ) {
			String msg = "state "+argument.stateLocator.toString()+" is not a slotted state variable";
			logger.error(msg);
			return new SimpleServiceResult(ServiceResult.ERROR, msg);
		}
		
		RSPTransaction t = FeatherliteAgent.getTransaction(this);
		
		SetStateSlotSizeCommand command = new SetStateSlotSizeCommand();
		command.setState(state);
		command.setSlotSize(argument.slotSize);
		t.addCommand(command);
		t.commit();
		
		return new SimpleServiceResult();
	}

	@Override
	public Argument getArgumentInstance() {
		// Argument is a non-static inner class, so every instance is bound to this service object.
		return new Argument();
	}

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		/**
		 * points to the location of the state
		 */
		public Locator stateLocator;

		/**
		 * the number of state values to be retained
		 */
		public Long slotSize;
	}
}
