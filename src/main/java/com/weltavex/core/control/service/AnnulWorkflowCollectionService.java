/*
 * Annuls the order nets the caller lists. For each id, the workflow stored under it is cleared and
 * the order is evicted back to created, with no check of the order's state. The commands for the
 * whole list go into one transaction from the agent and are applied by one commit after the loop,
 * not one commit per id.
 */
package com.weltavex.core.control.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.control.command.EvictOrderToCreatedCommand;
import com.weltavex.core.planning.command.ClearWorkflowCommand;

import java.util.ArrayList;
import java.util.List;

public class AnnulWorkflowCollectionService extends AbstractService {
	private static final long serialVersionUID = 1L;

	// -------------------------------------------------------------------------
	// ------ Public methods
	// -------------------------------------------------------------------------
	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}
	
	// -------------------------------------------------------------------------
	// ------ Interface Service
	// -------------------------------------------------------------------------
	@Override
	public ServiceResult doService(ServiceArgument argument) {
		Argument arg = (Argument) argument;
		ElementMap workflows = RSPContainerHelper.getWorkflowMap(true);
		ElementMap orders = RSPContainerHelper.getOrderMap(true);
		RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		
		// Ids are handled in list order. A duplicate id queues its pair of commands twice. An
		// empty list goes straight to a commit with nothing queued.
		for (String orderNetId : arg.ids) {
			// The same id keys both maps, so each order is paired with the workflow of its own
			// order net.
			Order order = (Order)orders.getEntryBy(orderNetId);
			Workflow workflow = (Workflow)workflows.getEntryBy(orderNetId);
			
			// There is no planning-state filter here, unlike the services that scan all orders.
			// Every listed id is annulled, and the clear is queued before the eviction.
			ClearWorkflowCommand clearWorkflowCommand = new ClearWorkflowCommand();
			clearWorkflowCommand.setWorkflow(workflow);
			transaction.addCommand(clearWorkflowCommand);
			
			EvictOrderToCreatedCommand evictOrderCommand = new EvictOrderToCreatedCommand();
			evictOrderCommand.setOrder(order);
			transaction.addCommand(evictOrderCommand);
		}
		// Nothing queued above takes effect before this single commit.
		transaction.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}
	
	// -------------------------------------------------------------------------
	// ------ Type Argument
	// -------------------------------------------------------------------------
	/**
	 * The argument for this service.
	 */
	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;
		// -------------------------------------------------------------------------
		// ------ Attributes
		// -------------------------------------------------------------------------
		public List<String> ids = new ArrayList<String>();
	}
}
