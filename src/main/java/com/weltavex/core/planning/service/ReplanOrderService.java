/*
 * Replans a list of orders in one transaction. Each id is resolved in the order map and wrapped in
 * its own ReplanOrderCommand, and a single commit runs them all in list order. Repeated ids
 * produce repeated commands.
 */
package com.weltavex.core.planning.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.planning.command.ReplanOrderCommand;

import java.util.List;

public class ReplanOrderService extends AbstractService {

	private static final long serialVersionUID = 1L;

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;
		public List<String> orderIds;
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument argument) {
		Argument args = (Argument) argument;
		ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
		RSPTransaction tx = FeatherliteAgent.getTransaction(this);
		for (String id : args.orderIds) {
			Order order = (Order) orderMap.getEntryBy(id);
			ReplanOrderCommand command = new ReplanOrderCommand();
			command.setOrder(order);
			// Every command goes onto the one transaction, so all orders are committed together by
			// the single commit below rather than one commit per order.
			tx.addCommand(command);
		}
		tx.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}
}
