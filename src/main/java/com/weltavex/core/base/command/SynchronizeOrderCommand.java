/*
 * Copies the name, date and parameter data of a caller-supplied order onto the stored order that
 * has the same id. After the Template check and the lookup by id, doCommand locks the stored order
 * and hands any name or date difference to a SetOrderDataCommand. It then syncs the order's own
 * parameters and its management data, folding each result into changed. The stored order is then
 * passed to the transaction's filter, and the order DAO is written only when changed is true and
 * the container has intrinsic persistence support.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Synchronizes the stored order with the same id to the given order. Name and date
 * changes are applied through a {@link SetOrderDataCommand}.
 *
 */
public class SynchronizeOrderCommand extends AbstractModelValidationCommand {

	/**
	 * Source of the new values; its id picks the stored order that receives them.
	 */
	private Order fromOrder;
	/**
	 * Not reset at the start of doCommand, so once it is true it stays true for later runs of the
	 * same instance.
	 */
	private boolean changed = false;

	@Override
	public void doCommand() {
		// null checks
		if (fromOrder == null)
			throw new RSPException("Order is null!", "rsp.null", "something", "Order");

		if (fromOrder.getType().equals("Template"))
			throw new DataModelException("A Template can not be validated", "rsp.templatefactory.validate.template");

		Order o = RSPContainerHelper.getOrderMap(true).getEntryBy(fromOrder.getId());

		// A source whose id is not in the order map is refused rather than added.
		if (o == null)
			throw new RSPException("The order to syncrhonize to is null!", "rsp.null", "something", "target Resource");

		// locking the object
		lockObject(o);

		// Each of these stays null unless it differs from the stored order, and the sub-command is
		// built only when at least one differs.
		String orderName = null;
		Long orderDate = null;

		if (!fromOrder.getName().equals(o.getName()))
			orderName = fromOrder.getName();
		if (fromOrder.getDate() != o.getDate())
			orderDate = fromOrder.getDate();
		
		if(orderName != null || orderDate != null){
			SetOrderDataCommand command = new SetOrderDataCommand();

			command.setOrder(o);
			command.setDate(orderDate);
			command.setName(orderName);

			command.doCommand();
		}

		// management
		changed = this.synchronizeParameterizedElement(fromOrder, o) || changed;
		// The synchronize call sits left of || so it runs even when changed is already true; with
		// the operands swapped, short-circuiting would skip the management data.
		changed = this.synchronizeParameterizedElement(fromOrder.getManagementData(), o.getManagementData()) || changed;

		// filter update
		TransactionThreadLocal.getTransaction().getFilter().update(o);

		if (changed && RSPContainerHelper.hasIntrinsicPersistenceSupport()) {

			try {
				RSPContainerHelper.getPersistenceHandler(true).getOrderDAO().update(o);
			} catch (Exception e) {
				// Any persistence failure is logged, then rethrown as an RSPException that carries
				// this command's simple class name as a property.
				logger.error(e, e);
				RSPException rspEx = new RSPException("Persistence operation failed in command "
						+ this.getClass().getSimpleName(), "rsp.command.persistence.failed");
				rspEx.addProperty("command", this.getClass().getSimpleName());
				throw rspEx;
			}

		}

	}

	public void setFromOrder(Order fromOrder) {
		this.fromOrder = fromOrder;
	}

	/**
	 * Returns the order given to setFromOrder.
	 */
	public Order getFromResource() {
		return fromOrder;
	}

	public boolean isChanged() {
		return changed;
	}

}
