/*
 * Deletes the workflows of order nets the caller chooses, but only for orders in EXECUTED or
 * CLOSED state, and evicts those orders back to created. Commands for every qualifying id collect
 * in one transaction, which is committed after the loop.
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
import com.weltavex.core.planning.command.DeleteWorkflowCommand;

import java.util.ArrayList;
import java.util.List;

public class DeleteWorkflowCollectionService extends AbstractService {

	private static final long serialVersionUID = 1L;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument argument) {
		Argument arg = (Argument) argument;
		ElementMap orders = RSPContainerHelper.getOrderMap(true);
		RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		for (String orderNetId : arg.ids) {
			Order order = (Order)orders.getEntryBy(orderNetId);
			PlanningState state = order.getState();
			// Ids whose order is in any other state are skipped without notice. A list with mixed
			// states therefore deletes only the orders in these two states.
			if (state == PlanningState.EXECUTED ||
					state == PlanningState.CLOSED) {
				// A null workflow map skips only the delete command. The eviction below is still
				// queued.
				ElementMap workflows = RSPContainerHelper.getWorkflowMap(false);
				if (workflows != null) {
					Workflow workflow = (Workflow) workflows.getEntryBy(orderNetId);
					DeleteWorkflowCommand deleteCommand = new DeleteWorkflowCommand();
					deleteCommand.setWorkflow(workflow);
					transaction.addCommand(deleteCommand);
				}

				EvictOrderToCreatedCommand command = new EvictOrderToCreatedCommand();
				command.setOrder(order);
				transaction.addCommand(command);
			}
		}
		transaction.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;
		/**
		 * Order net ids to process. Each id is expected to key an order in the order map, because
		 * that order's state is read directly.
		 */
		public List<String> ids = new ArrayList<String>();
	}
}
