/*
 * Finalizes a workflow in two steps: it deletes the workflow with a DeleteWorkflowCommand, then
 * removes the order that has the same id from the container's order map with a RemoveOrderCommand,
 * and logs the outcome.
 */
package com.weltavex.core.control.policy.finalizing;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.RemoveOrderCommand;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.persistence.InfrastructureException;
import com.weltavex.core.planning.command.DeleteWorkflowCommand;

public class DeleteWorkflowFinalizing extends AbstractFinalizingPolicy {

	private static final long serialVersionUID = 1L;

	public void finalize(Workflow workflow) {
		// Exceptions from either step are logged and not rethrown, so finalize never fails its
		// caller; if the delete throws, the order removal does not run.
		try {
			deleteExecutedWorkflow(workflow);
			removeOrderFromMapAndObserver(workflow.getId());
			if (logger.isInfoEnabled()) {
				logger.info("Deleted " + workflow.getType() + " Workflow " + workflow.getId() + " / " + workflow.getName());
			}
		} catch (InfrastructureException e) {
			logger.error(e, e);
		} catch (Exception e) {
			logger.error(e, e);
		}
	}

	private static void deleteExecutedWorkflow(Workflow workflow) {
		DeleteWorkflowCommand delWfcmd = new DeleteWorkflowCommand();
		delWfcmd.setWorkflow(workflow);
		delWfcmd.doCommand();
	}

	/**
	 * The order is found under the workflow's id. Returns null without acting when no order map is
	 * available, or the looked-up entry, which is null if none matches.
	 */
	private static Order removeOrderFromMapAndObserver(String id) {
		ElementMap orderMap = RSPContainerHelper.getOrderMap(false);
		if (orderMap == null) {
			return null;
		}
		Order order = (Order) orderMap.getEntryBy(id);
		if (order != null) {
			RemoveOrderCommand ro = new RemoveOrderCommand();
			ro.setOrder(order);
			ro.doCommand();
		}
		return order;
	}
}
