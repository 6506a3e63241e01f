/*
 * Removes a batch of orders by id in one transaction and refuses any id that also keys a workflow.
 * doService looks each id up in the order map, queues one RemoveOrderCommand per order it finds on
 * the service transaction, and commits once after the loop.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.RemoveOrderCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.ArrayList;
import java.util.Collection;

public class RemoveOrderCollectionService extends AbstractService {

	private static final long serialVersionUID = 1l;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {

		Argument argument = (Argument) serviceArgument;

		ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
		ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(false);

		RSPTransaction transaction = FeatherliteAgent.getTransaction(this);

		for (String orderId : argument.orderIds) {

			// The null check covers the case where no workflow map came back. An id found in the
			// workflow map ends the whole call. The commands already queued for earlier ids are
			// committed first, and then RSPException carries the id under the key "id".
			if (workflowMap != null && (Workflow) workflowMap.getEntryBy(orderId) != null) {
				transaction.commit();
				throw new RSPException("Order with id " + orderId + " is planned and cannot be deleted",
						"rsp.order.plannedNotDeletable", "id", orderId);
			}

			Order order = (Order) orderMap.getEntryBy(orderId);

			// Ids that are missing from the order map are logged and skipped. With ids ["a","x"]
			// and only "a" present, one command is queued.
			if (order == null) {
				logger.warn("Order not found " + orderId);
				continue;
			}

			RemoveOrderCommand removeOrdercommand = new RemoveOrderCommand();
			removeOrdercommand.setOrder(order);
			transaction.addCommand(removeOrdercommand);

		}

		// One commit covers every queued removal. The result is SUCCESS no matter how many orders were
		// removed.
		transaction.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1l;

		public Collection<String> orderIds;

		public Argument() {
			orderIds = new ArrayList<>();
		}

	}
}
