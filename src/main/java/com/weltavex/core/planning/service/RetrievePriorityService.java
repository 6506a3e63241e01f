/*
 * Reads the priority of the object a locator points to by running a RetrievePriorityCommand in a
 * transaction and copying the command's priority into the result. The nested ServiceResult extends
 * SimpleServiceResult, and doService declares it as its return type, so callers get the priority
 * field directly.
 */
package com.weltavex.core.planning.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.model.PolicyContainer;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.planning.command.RetrievePriorityCommand;

public class RetrievePriorityService extends AbstractService {
	private static final long serialVersionUID = 1L;

	public class ServiceResult extends SimpleServiceResult {
		private static final long serialVersionUID = 1L;
		public double priority;
	}
	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;
		public Locator locator;

	}
	@Override
	public ServiceResult doService(ServiceArgument argument) throws Exception {
		Argument args = (Argument) argument;
		// The root object is cast to PolicyContainer, so the locator must lead to a root of that
		// kind or the cast fails.
		PolicyContainer object = (PolicyContainer) FeatherliteAgent.getRootObject(args.locator);
		RetrievePriorityCommand command = new RetrievePriorityCommand();
		command.setRSPCoreObject(object);

		RSPTransaction tx = FeatherliteAgent.getTransaction(this);
		tx.addCommand(command);
		tx.commit();
		ServiceResult result = new ServiceResult();
		// The priority is read from the command only after commit has returned, not from the
		// freshly built command.
		result.priority=command.getPriority();
		return result;
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

}
