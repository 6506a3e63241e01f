package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.RemoveOrderCommand;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.PolicyContainer;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * This service can remove an order from the SnapshotView.
 * 
 */
public class RemoveOrderService extends AbstractService {

	private static final long serialVersionUID = 1l;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	/**
	 * Resolves the locator to its root object and removes it as an order in its own transaction.
	 */
	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {

		// Cast
		final Argument argument = (Argument) serviceArgument;

		// Get order from snapshot
		final PolicyContainer root = FeatherliteAgent.getRootObject(argument.locator);
		// Throws ClassCastException if the root object is not an Order.
		final Order order = (Order) root;

		// Create command
		final RemoveOrderCommand command = new RemoveOrderCommand();
		command.setOrder(order);

		// Get transaction and add command
		final RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		// Committed right away, so each call removes at most one order and never joins a larger
		// batch.
		transaction.addCommand(command);
		transaction.commit();

		// Return result
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1l;

		/**
		 * Must point at an order.
		 */
		public Locator locator;
	}
}
