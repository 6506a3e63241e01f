/*
 * Replaces the stored order that has the same id as a supplied order in the order map and, when
 * intrinsic persistence is supported, in the order DAO. doCommand keeps the stored entry in
 * initialOrder and locks it before the swap, and undo uses that saved entry to put the previous
 * order back. setOrder must be called first, because doCommand throws on a null order.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.persistence.dao.OrderDAO;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class UpdateOrderCommand extends AbstractCommand 
{
	private Order order;	
	/**
	 * The entry found under the order's id when doCommand ran; if there was none it is null, and
	 * undo then does nothing.
	 */
	private Order initialOrder;

	@Override
	public void doCommand() {
		if (order != null) {
						
			ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
			
			initialOrder = (Order) orderMap.getEntryBy(order.getId());
			
			// locking the object
			lockObject(initialOrder);
			
			// The map is updated before the filter and the DAO, so a later persistence failure
			// leaves the new order already in the map.
			orderMap.updateEntry(order);
				
			TransactionThreadLocal.getTransaction().getFilter().update(order);

			
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {

				try {
					OrderDAO orderDAO = RSPContainerHelper.getPersistenceHandler(true).getOrderDAO();

					// The old record is removed before the new one is written; a failure in either
					// step is logged and rethrown as RSPException naming this command.
					orderDAO.remove(initialOrder);
					orderDAO.update(order);
				} catch (Exception e) {
					logger.error(e, e);
					RSPException rspEx = new RSPException("Persistence operation failed in command "
							+ this.getClass().getSimpleName(), "rsp.command.persistence.failed");
					rspEx.addProperty("command", this.getClass().getSimpleName());
					throw rspEx;
				}

			}
				
		} else
			throw new RSPException("Order is null!", "rsp.null", "something", "Order");

	}

	public void setOrder(Order order) {
		this.order = order;
	}

	@Override
	public void undo() {

		if(order == null || initialOrder == null)
			return;
		
		// The map is restored first; a DAO failure after that is only logged, not rethrown.
		RSPContainerHelper.getOrderMap(true).updateEntry(initialOrder);
		
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {

			try {
				OrderDAO orderDAO = RSPContainerHelper.getPersistenceHandler(true).getOrderDAO();

				orderDAO.remove(order);
				orderDAO.update(initialOrder);
			} catch (Exception e) {
				logger.error(e, e);
			}

		}

	}

}
