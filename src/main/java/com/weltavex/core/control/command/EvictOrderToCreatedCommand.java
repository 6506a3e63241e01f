/*
 * Command that forces an order back to the created planning state. After locking the order, it
 * sets the state and pushes the changed order into the current transaction's filter. When the
 * container has built-in persistence, it also writes the new state through the order DAO. setOrder
 * must be called first, and undo only logs a warning.
 */
package com.weltavex.core.control.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import org.apache.log4j.Logger;

public class EvictOrderToCreatedCommand extends AbstractCommand {
	
	// //////////////////////////////////////////////////////////////////////////////////////////////
	// GLOBALS
	// //////////////

	protected static Logger logger = Logger.getLogger(EvictOrderToCreatedCommand.class);
	
	private Order order;

	// METHODS
	// //////////////////////////////////////////////////////////////////////////////////////////////
	// ///////////////

	public void setOrder(Order order) {
		this.order = order;
	}

	@Override
	public void doCommand() {
		lockObject(order);

		order.setState(PlanningState.CREATED);
		TransactionThreadLocal.getTransaction().getFilter().update(order);
		
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			RSPContainerHelper.getPersistenceHandler(true).getOrderDAO().updateState(order);	
		}
		
	}

	@Override
	public void undo() {
		logger.warn("this command cannot be undone without breaking data consistency!");
	}
}
