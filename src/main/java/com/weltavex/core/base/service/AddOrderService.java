package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddOrderCommand;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link com.weltavex.core.base.service.Service} that adds a {@link com.weltavex.core.base.model.Order} object.  Can add a single
 * {@link com.weltavex.core.base.model.Order} object, or a {@link List} of multiple {@link com.weltavex.core.base.model.Order} objects.
 * 
 *
 */
public class AddOrderService extends AbstractService {

	private static final long serialVersionUID = 1L;

	/**
	 * The argument object.
	 * 
	 *
	 */
	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		/**
		 * The order object.
		 */
		public Order order;
		/**
		 * A list of multiple order object.
		 */
		public List<Order> orderList = new ArrayList<Order>();
	}

	/* (non-Javadoc)
	 * @see com.weltavex.core.base.service.Service#getArgumentInstance()
	 */
	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}
	/**
	 * @see com.weltavex.core.base.service.Service#doService(com.weltavex.core.base.service.ServiceArgument)
	 */
	@Override
	public ServiceResult doService(ServiceArgument genArg) {
		Argument arg = (Argument) genArg;
		
		// A non-empty orderList takes precedence and order is then ignored. With an empty list the
		// single order is used as is, even when it is left null.
		if(arg.orderList.size() > 0){
			AddOrderCommand command;
			RSPTransaction trans;
			// Each order gets its own transaction and commit, so if one fails, the orders before
			// it have already been committed.
			for(Order order : arg.orderList){
				command = new AddOrderCommand();
				command.setOrder(order);
				trans = FeatherliteAgent.getTransaction(this);
				trans.addCommand(command);
				trans.commit();
			}
		} else {
			AddOrderCommand command = new AddOrderCommand();
			command.setOrder(arg.order);
			RSPTransaction trans = FeatherliteAgent.getTransaction(this);
			trans.addCommand(command);
			trans.commit();
		}
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

}
