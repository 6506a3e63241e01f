/*
 * Resolves a state variable from the locator, with its root typed as a Resource, and commits a
 * SetStateBoundsCommand holding the new lower and upper bounds. A missing state is logged and
 * reported as an ERROR result instead of being thrown, so callers learn of it only through the
 * result's status.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.SetStateBoundsCommand;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * Set the lower and upper bounds of a state
 *
 */
public class SetStateBoundsService extends AbstractService {
	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {
		
		Argument argument = (Argument) arg;
		
		StateVariable state = FeatherliteAgent.getChildElement(FeatherliteAgent.<Resource>getRootObject(argument.stateLocator), argument.stateLocator);
		// Unlike the order services, which throw, a failed lookup here returns a result, so
		// callers must check getStatus.
		if(state==null) {
			
			// The same text is written to the log and carried in the result.
			String str = "state " + argument.stateLocator.toString() + " is null";
			logger.error(str);
			return new SimpleServiceResult(ServiceResult.ERROR, str);
		}
		
		RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		SetStateBoundsCommand command = new SetStateBoundsCommand();
		command.setState(state);
		command.setLowerBound(argument.lowerBound);
		command.setUpperBound(argument.upperBound);
		transaction.addCommand(command);
		
		transaction.commit();
		// The success path uses the no-argument SimpleServiceResult instead of passing SUCCESS
		// explicitly.
		return new SimpleServiceResult();
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}
	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;
		/**
		 * Bounds are untyped Objects passed to the command unchanged; either may be null.
		 */
		public Object lowerBound;
		public Object upperBound;
		public Locator stateLocator;	
	}
}
