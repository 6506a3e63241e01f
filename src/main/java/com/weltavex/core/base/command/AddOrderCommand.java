/*
 * Adds a single order to the container's order map after checking its id, records it in the
 * transaction filter, and saves it when persistence is available. Undo removes the map entry, and
 * removes the DAO record only if the save completed.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class AddOrderCommand extends AbstractCommand {
	
	protected Order order;
	private boolean performedDao, addedToMap;
	
	@Override
	public void doCommand() {
		
		if (order == null) {
			throw new RSPException("Order is null!", "rsp.null", "something", "Order");
		}
		
		String id;
		
		ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
		
		id = order.getId();
		// An id that is null or only whitespace is rejected; for example "  " trims to length 0
		// and throws before the map is touched.
		if (id == null || id.trim().length() == 0)
		{
			RSPException ex = new RSPException("Will not add a order with empty id to element map.", "datamodel.nullPointer");
			ex.addProperty("fieldName", "id");
			ex.addProperty("className", order.getClass().getSimpleName());
			throw ex;
		}
		else if(orderMap.containsKey(id) && !RSPConfig.getPropertyBool(getClass().getName(), "isOverWriteAgentObject", null)){
			throw new RSPException("$something with id $id already exists!", "rsp.existWithId", "id", id,
					"something", "Order");
		}
		orderMap.addEntry(order);
		// Set right after the map insert, so a failing save still leaves undo able to remove the
		// entry.
		addedToMap = true;
		
		// Update Filter
		TransactionThreadLocal.getTransaction().getFilter().add(order);
		
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			
			try {
				RSPContainerHelper.getPersistenceHandler(true).getOrderDAO().save(order);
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
		if (!addedToMap) return;
		
		if (order == null) return;
		
		RSPContainerHelper.getOrderMap(true).removeEntry(order);
		
		if (performedDao) {
			
			try {
				RSPContainerHelper.getPersistenceHandler(true).getOrderDAO().remove(order);
				
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
	}

	public void setOrder(Order order) {
		this.order = order;
	}

}
