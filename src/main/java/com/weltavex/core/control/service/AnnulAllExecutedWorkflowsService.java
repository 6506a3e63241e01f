/*
 * Resets every order whose planning state is EXECUTED, CLOSED or STOPPED: that order's workflow is
 * cleared and the order is evicted back to created. The loop only queues commands in one
 * transaction taken from the agent, and the single commit at the end applies them all. The
 * argument passed in is not read.
 */
package com.weltavex.core.control.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.control.command.EvictOrderToCreatedCommand;
import com.weltavex.core.planning.command.ClearWorkflowCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AnnulAllExecutedWorkflowsService extends AbstractService {

	private static final long serialVersionUID = 1L;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument argument) {
		// Both maps are fetched with true. A workflow is looked up under the same order net id as
		// its order, so the two maps share keys.
		ElementMap workflows = RSPContainerHelper.getWorkflowMap(true);
		ElementMap orders = RSPContainerHelper.getOrderMap(true);
		RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		
		for (String orderNetId : (Set<String>) orders.keySet()) {
			Order order = (Order) orders.getEntryBy(orderNetId);
			PlanningState state = order.getState();
			// Orders in any other state add no commands and are left as they are.
			if (state == PlanningState.EXECUTED ||
				state == PlanningState.CLOSED ||
				state == PlanningState.STOPPED) {
					Workflow workflow = (Workflow) workflows.getEntryBy(orderNetId);
					// For each matching order the clear command is queued ahead of the evict
					// command.
					ClearWorkflowCommand clearWorkflowCommand = new ClearWorkflowCommand();
					clearWorkflowCommand.setWorkflow(workflow);
					transaction.addCommand(clearWorkflowCommand);
					
					EvictOrderToCreatedCommand evictOrderCommand = new EvictOrderToCreatedCommand();
					evictOrderCommand.setOrder(order);
					transaction.addCommand(evictOrderCommand);
			}
		}
		// If no order matches, the commit runs on an empty transaction and SUCCESS is still
		// returned.
		transaction.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	/**
	 * The argument for this service.
	 */
	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;
		// -------------------------------------------------------------------------
		// ------ Attributes
		// -------------------------------------------------------------------------
		public List<String> idList = new ArrayList<String>();
	}
}
