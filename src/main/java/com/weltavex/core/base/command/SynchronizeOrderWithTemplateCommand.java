/*
 * Brings a non-template order into line with the template order stored under its type. doCommand
 * rejects a null or Template-typed order and finds the template. It then validates the order's own
 * parameters, its management data and its policy map against the template, folding each result
 * into changed. The order then goes to the transaction's filter, and the order DAO is written only
 * when something changed and the container has intrinsic persistence support.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.exception.TemplateNotFoundException;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Synchronizes an order with the template of its type.
 * 
 * If used on a Template errors will be thrown
 *
 */
public class SynchronizeOrderWithTemplateCommand extends AbstractModelValidationCommand {

	private Order order;
	/**
	 * Not reset at the start of doCommand, so a true result from an earlier run remains.
	 */
	private boolean changed = false;

	@Override
	public void doCommand() {
		// null checks
		if (order == null)
			throw new RSPException("Order is null!", "rsp.null", "something", "Order");

		if (order.getType().equals("Template"))
			throw new DataModelException("A Template can not be validated", "rsp.templatefactory.validate.template");

		// The template is looked up in the same order map with the order's type as the id, so an
		// order of type X is checked against the entry whose id is X.
		com.weltavex.core.base.model.Order template = RSPContainerHelper.getOrderMap(true).getEntryBy(order.getType());
		if (template == null)
			throw new TemplateNotFoundException("The order template with the id $type was not found",
					"rsp.templatefactory.order.template404", "type", order.getType());

		// management changes
		boolean change = this.validateParameterizedElement(template, order);
		// Equivalent to changed = change || changed: a true result sets the flag, a false one
		// leaves it, and it is never cleared here.
		changed = change ? change : changed;

		change = this.validateParameterizedElement(template.getManagementData(), order.getManagementData());
		changed = change ? change : changed;
		
		// syncronizing the policy definitions as well
		change = this.validatePolicyMap(template, order);
		changed = change ? change : changed;

		// filter update
		TransactionThreadLocal.getTransaction().getFilter().update(order);

		if (changed && RSPContainerHelper.hasIntrinsicPersistenceSupport()) {

			try {
				RSPContainerHelper.getPersistenceHandler(true).getOrderDAO().update(order);
			} catch (Exception e) {
				// Failures are logged and rethrown as RSPException with the command name as a
				// property.
				logger.error(e, e);
				RSPException rspEx = new RSPException("Persistence operation failed in command "
						+ this.getClass().getSimpleName(), "rsp.command.persistence.failed");
				rspEx.addProperty("command", this.getClass().getSimpleName());
				throw rspEx;
			}

		}

	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public Order getOrder() {
		return order;
	}

	public boolean isChanged() {
		return changed;
	}

}
