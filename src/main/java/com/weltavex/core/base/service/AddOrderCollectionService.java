package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddOrderCollectionCommand;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a collection of {@link Order} objects to the {@link FeatherliteAgent}.
 * 
 *
 */
public class AddOrderCollectionService extends AbstractService {

	private static final long serialVersionUID = 1L;

	/**
	 * The argument containing a collection of {@link Order} objects.
	 * 
	 */
	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		/**
		 * The orders.
		 */
		public List<Order> orders = new ArrayList<Order>();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.base.service.Service#getArgumentInstance()
	 */
	@Override
	public Argument getArgumentInstance() {
		// Argument starts with an empty, mutable order list, so callers can add orders without
		// creating a list.
		return new Argument();
	}
	/**
	 * @see com.weltavex.core.base.service.Service#doService(com.weltavex.core.base.service.ServiceArgument)
	 */
	@Override
	public ServiceResult doService(ServiceArgument genArg) {
		Argument arg = (Argument) genArg;
		RSPTransaction trans = FeatherliteAgent.getTransaction(this);
		AddOrderCollectionCommand command = new AddOrderCollectionCommand();
		// The whole list goes into a single command and one commit. An empty list, which is the
		// default, still queues a command and commits.
		command.setOrders(arg.orders);
		trans.addCommand(command);
		trans.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

}
