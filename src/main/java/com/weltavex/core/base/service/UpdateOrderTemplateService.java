/*
 * Pushes an order template out to every order of its type. doService refuses the reserved type
 * name "Template", confirms that a template for the type exists in the order map, and queries all
 * orders of that type through AgentToOrderByTypeNavigator. It then collects their ids and passes
 * them to SynchronizeOrderCollectionWithTemplateService, which it calls directly in the same
 * thread. A plain SimpleServiceResult comes back when no orders match or none were updated;
 * otherwise the synchronization result is returned.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.TemplateNotFoundException;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.query.navigator.AgentToOrderByTypeNavigator;

import java.util.LinkedList;
import java.util.List;

/**
 * This service synchronizes all orders of the given template type with their
 * template
 */
public class UpdateOrderTemplateService extends AbstractService {

	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {

		Argument argument = (Argument) arg;

		// orderType must not be null, since equals is called on it. The literal "Template" is
		// rejected before any lookup is made.
		if (argument.orderType.equals("Template")) {
			throw new DataModelException("Updating a Template with the id 'Template' does not compute", "rsp.templatefactory.update.template");
		}

		// The template is looked up only to confirm that it exists; the returned order is not used
		// after this check.
		Order order = RSPContainerHelper.getOrderMap(true).getEntryBy(argument.orderType);
		if (order == null) {
			throw new TemplateNotFoundException("The order template with the id $type was not found", "rsp.templatefactory.order.template404",
					"type", argument.orderType);
		}

		RSPQuery orderQuery = new MultiSelectorQuery<Order>();
		orderQuery.setNavigator(new AgentToOrderByTypeNavigator(argument.orderType));
		orderQuery.doQuery();
		List<Order> orders = orderQuery.getResult();
		// An empty query ends the service with a warning and a plain result, and the
		// synchronization service is never called.
		if (orders.isEmpty()) {
			logger.warn("No Orders found for updating");
			return new SimpleServiceResult();
		}
		// Only the ids are passed on, so the synchronization service gets the orders by id and not
		// as the queried objects.
		List<String> orderIds = new LinkedList<String>();
		for (Order ord : orders) {
			orderIds.add(ord.getId());
		}

		SynchronizeOrderCollectionWithTemplateService syncOrderService = new SynchronizeOrderCollectionWithTemplateService();
		SynchronizeOrderCollectionWithTemplateService.Argument syncOrderArg = syncOrderService.getArgumentInstance();
		syncOrderArg.orderIdList = orderIds;

		SynchronizeOrderCollectionWithTemplateService.Result syncResult = (SynchronizeOrderCollectionWithTemplateService.Result) syncOrderService
				.doService(syncOrderArg);

		// For example, three matching orders with none updated give a plain SimpleServiceResult,
		// while one or more updated return syncResult itself.
		if (syncResult.getUpdated() == 0) {
			return new SimpleServiceResult();
		} else {
			return syncResult;
		}
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	/**
	 * Argument of the Service
	 */
	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		/**
		 * reference model object ID
		 */
		public String orderType;
	}
}
