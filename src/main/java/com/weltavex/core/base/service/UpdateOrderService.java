/*
 * Updates one Order by wrapping it in an UpdateOrderCommand and committing that command in a
 * transaction that FeatherliteAgent supplies for this service. The order is passed to the command
 * as given, with no lookup or check here.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.UpdateOrderCommand;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.transaction.RSPTransaction;

/**
 * Service for updating the given {@link Order} object.
 */
public class UpdateOrderService extends AbstractService {

	private static final long serialVersionUID = 1L;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument arg) {

		Argument argument = (Argument) arg;

		UpdateOrderCommand command = new UpdateOrderCommand();
		command.setOrder(argument.order);

		RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		// The command has to be queued before commit, or the transaction commits without it.
		transaction.addCommand(command);
		transaction.commit();

		// Reached only after commit returns; an unchecked exception from commit leaves doService
		// without a result.
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	/**
	 * Argument of the Service
	 */
	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		public Order order;
	}

}
