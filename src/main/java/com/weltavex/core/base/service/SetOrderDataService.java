/*
 * Changes an order's name and date. The order is fetched by id from the container's order map, and
 * an unknown id raises an RSPException. Otherwise a SetOrderDataCommand is committed through the
 * service's transaction.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.SetOrderDataCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.transaction.RSPTransaction;

public class SetOrderDataService extends AbstractService{

	private static final long serialVersionUID = 1L;
	
	public class Argument implements ServiceArgument{

		private static final long serialVersionUID = 1L;
		
		public String orderId;
		public String name;
		/**
		 * A boxed Long, so it may be null; it reaches setDate unchanged.
		 */
		public Long date;
	}

	@Override
	public Argument getArgumentInstance() {
		
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {
		
		Argument	argument = (Argument) arg;
		
		Order	order = RSPContainerHelper.getOrderMap(true).getEntryBy(argument.orderId);
		// Checking here, before any command is built, keeps an unknown id from ever reaching the
		// transaction.
		if (order == null){
			// The properties added below supply the values for the $className and $key
			// placeholders in this message.
			RSPException	e = new RSPException("Lookup failed for $className with key $key", "datamodel.agentObjectNotFound");
			e.addProperty("className", "order");
			e.addProperty("key", argument.orderId);
			throw e;
		}
		
		SetOrderDataCommand	command = new SetOrderDataCommand();
		command.setOrder(order);
		command.setName(argument.name);
		command.setDate(argument.date);
		
		RSPTransaction	transaction = FeatherliteAgent.getTransaction(this);
		transaction.addCommand(command);
		
		transaction.commit();
		    
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

}
