/*
 * Synchronizes one order with its template. The order is looked up by id in the order map, and a
 * SynchronizeOrderWithTemplateCommand for it is committed in its own transaction. The result
 * reports whether the command changed the order.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.SynchronizeOrderWithTemplateCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.transaction.RSPTransaction;

/**
 * synchronize an order with its underlying template
 *
 */
public class SynchronizeOrderWithTemplateService extends AbstractService {
	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) throws Exception {
		Argument argument = (Argument) serviceArgument;
		
		Order order = RSPContainerHelper.getOrderMap(true).getEntryBy(argument.orderId);
		// An unknown id is thrown before any transaction is fetched. The message is empty, so the
		// className and key properties are what describe the failure.
		if (order == null) {
			RSPException exc = new RSPException("", "datamodel.agentObjectNotFound");
			exc.addProperty("className", Order.class.getSimpleName());
			exc.addProperty("key", argument.orderId);
			throw exc;
		}
		
		RSPTransaction rspTransaction = FeatherliteAgent.getTransaction(this);
		// execute the command
		SynchronizeOrderWithTemplateCommand command = new SynchronizeOrderWithTemplateCommand();
		command.setOrder(order);
		rspTransaction.addCommand(command);	
		rspTransaction.commit();
		
		// isChanged is read only after commit returns, and the result keeps the status set by
		// SimpleServiceResult's no-argument constructor.
		return new Result(command.isChanged());
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		/**
		 * the id of the object to be synchronized
		 */
		public String orderId;
	}

	/**
	 * Adds the changed flag to the plain result, and getText stays empty.
	 */
	public class Result extends SimpleServiceResult {
		private static final long serialVersionUID = 1L;

		private boolean changed;
		
		public Result(boolean changed) {
			this.changed = changed;
		}
		
		public boolean isChanged() {
			return changed;
		}
	}
}
