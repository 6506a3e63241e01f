/*
 * Empties the container's order map. Every order is set to CLOSED and kept in a list, the map is
 * cleared and each order is removed from the transaction filter. When intrinsic persistence is on,
 * the list is deleted through the order DAO. undo puts the kept orders back into the map and saves
 * them, so it needs doCommand to have run first.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RemoveAllOrderCommand extends AbstractCommand {
	
	/**
	 * Filled by doCommand and read by undo and getOrders; it stays null until doCommand runs.
	 */
	private List<Order> orders;
	
	@Override
	public void doCommand() {

		@SuppressWarnings("unchecked")
		ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
		orders = new ArrayList<Order>();
		Iterator<String> it = orderMap.keySet().iterator();
		while (it.hasNext()) {
			String id = it.next();
			Order order = (Order)orderMap.getEntryBy(id);
			// The CLOSED state stays on each order object held in the list.
			order.setState(PlanningState.CLOSED);		
			orders.add(order);
		}
		orderMap.clear();
		
		for (Order o : orders) {
			TransactionThreadLocal.getTransaction().getFilter().remove(o);
		}
		
		// An empty map skips the DAO call; a DAO failure is logged and rethrown as an RSPException
		// naming the command.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && orders.size()>0) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getOrderDAO().remove(orders);
			} catch (Exception e) {
				logger.error(e, e);
				RSPException ex = new RSPException("Persistence operation failed in command " + getClass().getSimpleName(), "rsp.command.persistence.failed");
				ex.addProperty("command", getClass().getSimpleName());
				throw ex;
			}			
		}		
	}

	@Override
	public void undo() {
		// getOrderMap(false) may return null here, in which case only the persistence step runs.
		ElementMap orderMap = RSPContainerHelper.getOrderMap(false);
		if (orderMap!=null) {
			orderMap.addAll(orders);
		}
		
		// Save failures during undo are only logged.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && orders.size()>0) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getOrderDAO().save(orders);
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
		
	}

	public List<Order> getOrders() {
		return orders;
	}
}
