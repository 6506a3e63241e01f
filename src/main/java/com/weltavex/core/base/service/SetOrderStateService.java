/*
 * Moves an order to a target planning state. The order is looked up by id, and a missing one
 * raises an RSPException keyed by that id. Otherwise a SetOrderStateCommand is committed through
 * the service's transaction. This service makes no check of its own on the transition and passes
 * targetState to the command exactly as given.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.SetOrderStateCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.transaction.RSPTransaction;

public class SetOrderStateService extends AbstractService{

	private static final long serialVersionUID = 1L;

	public class Argument implements ServiceArgument{
		
		private static final long serialVersionUID = 1L;

		public String orderId;
		public PlanningState targetState;
	}


	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {
		
		Argument	argument = (Argument) arg;
		
		Order	order = RSPContainerHelper.getOrderMap(true).getEntryBy(argument.orderId);
		// Same not-found error as SetOrderDataService, with className "order" and the unknown id
		// as key.
		if (order == null){
			RSPException e = new RSPException("Lookup failed for $className with key $key", "datamodel.agentObjectNotFound");
			e.addProperty("className", "order");
			e.addProperty("key", argument.orderId);
			throw e;
		}
		
		SetOrderStateCommand	command = new SetOrderStateCommand();
		command.setOrder(order);
		command.setTargetState(argument.targetState);
		
		RSPTransaction	transaction = FeatherliteAgent.getTransaction(this);
		transaction.addCommand(command);
		
		transaction.commit();
		 
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	@Override
	public Argument getArgumentInstance() {
		
		return new Argument();
	}

}
