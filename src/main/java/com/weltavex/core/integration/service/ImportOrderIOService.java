/*
 * Imports orders from an integration message and then plans them. notify queues one add command
 * for each Order in the message body, commits them in a single transaction, then queries orders
 * through the agent-to-order navigator and passes the ids of those that are neither of type
 * "Template" nor PLANNED to PlanOrderListService. doService only registers the service with the
 * integration handler under the Order class's simple name, so messages keyed that way reach
 * notify.
 */
package com.weltavex.core.integration.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddOrderCommand;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.query.navigator.AgentToOrderNavigator;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.integration.IntegrationHandler;
import com.weltavex.core.integration.IntegrationHelper;
import com.weltavex.core.integration.model.IntegrationMessage;
import com.weltavex.core.planning.service.PlanOrderListService;

import java.util.List;

public class ImportOrderIOService extends AbstractService implements IOService {

	private static final long serialVersionUID = 1L;

	@Override
	public void notify(IntegrationMessage message) {
		
		List<IAgentObject> elements = message.getBodyElements();

		// All add commands share this one transaction and take effect together at the commit
		// below; body elements that are not Orders are skipped.
		RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		for (IAgentObject element : elements) {
			if (element instanceof Order) {
				Order order = (Order) element;
				AddOrderCommand command = new AddOrderCommand();
				command.setOrder(order);

				transaction.addCommand(command);
			}
			
			logger.info("Received and processed new orders from legacy system.");
		}
		
		transaction.commit();
		logger.info(".. committed the commands to create the orders ");
		
		//Now do the planning of the created orders
		RSPQuery query =  new MultiSelectorQuery(new AgentToOrderNavigator());
		// Nothing here limits the result to the orders from this message, so any other order that
		// is not a Template and not PLANNED is also put on the planning list.
		List<Order> orders = query.doQuery();
		
		PlanOrderListService service = new PlanOrderListService();
		PlanOrderListService.Argument arg = service.getArgumentInstance();
		arg.breakOnError = true;
		
		for (Order order : orders) {
			if (!order.getType().equals("Template")){
				if (!order.getState().equals(PlanningState.PLANNED))
					arg.idList.add(order.getId());
			}
		}
		
		logger.info(".. I found "+arg.idList.size()+"  orders to be planned");
		
		try {
			// An ERROR status only prints its text and the method goes on, while an exception is
			// wrapped in a RuntimeException so the caller of notify sees the planning failure.
			ServiceResult result = service.doService(arg);
			if (result.getStatus() == ServiceResult.ERROR){
				System.out.println(result.getText());
			}
	    } catch (Exception e) {
		  e.printStackTrace();
		  throw new RuntimeException("Planning of the imported orders failed", e);
	    }
		
		logger.info(".. sucessfully ran the PlanOrderListService ");
	
	}

	@Override
	public void unregister() {
		IntegrationHandler handler = IntegrationHelper.getIntegrationHandler(true);
		handler.unregister(Order.class.getSimpleName(), this);
	}

	@Override
	public void register() {
		IntegrationHandler handler = IntegrationHelper.getIntegrationHandler(true);
		handler.register(Order.class.getSimpleName(), this);	
	}

	@Override
	public void processDone(String transactionId, IntegrationMessage incomingMessage) {
	}

	@Override
	public ServiceResult doService(ServiceArgument arg)	throws Exception {

		// The argument is ignored; doService registers the service and always reports SUCCESS.
		register();
		
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}
	
	/**
	 * Has no fields; getArgumentInstance returns a new empty instance each time.
	 */
	public class Argument implements ServiceArgument{
		private static final long serialVersionUID = 1L;
		
	}
	
	
}
