/*
 * Adds many orders in one step: all go into the order map, each is registered in the transaction
 * filter under the Order class name, and the whole collection is saved in one DAO call.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import java.util.Collection;

/**
 * Command to add a collection of orders to the RSPContainer.
 *
 */
public class AddOrderCollectionCommand extends AbstractCommand {
	
	private Collection<Order> orders;
	/**
	 * These flags follow the order of the steps, so undo reverses the in-memory add and the filter
	 * entries, and touches the DAO only when the save succeeded.
	 */
	private boolean performedDao, addedOrders;

	@Override
	public void doCommand() {
		RSPContainerHelper.getOrderMap(true).addAll(orders);
		addedOrders = true;
		
		for (Order order : orders) {
			TransactionThreadLocal.getTransaction().getFilter().add(Order.class.getName(), order);
		}
		
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getOrderDAO().save(orders);
				performedDao = true;
				
			} catch (Exception e) {
				
				logger.error(e, e);
				RSPException ex = new RSPException(
						"Persistence operation failed in command " + getClass().getSimpleName(), "rsp.command.persistence.failed");
				ex.addProperty("command", getClass().getSimpleName());
				
				throw ex;
			}
		}
	}

	@Override
	public void undo() {
		// The filter removal uses the same class-name key as the add, so each entry registered in
		// doCommand is the one removed here.
		if (!addedOrders) return;
		
		RSPContainerHelper.getOrderMap(true).removeAll(orders);
		
		for (Order order : orders) {
			TransactionThreadLocal.getTransaction().getFilter().remove(Order.class.getName(), order);
		}
		
		if (performedDao) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getOrderDAO().remove(orders);
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
	}
	
	public void setOrders(Collection<Order> orders) {
		this.orders = orders;
	}
}
