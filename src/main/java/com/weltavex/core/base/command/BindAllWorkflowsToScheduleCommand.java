/*
 * Links imported workflows to their orders and resources. For each workflow from
 * AgentToWorkflowNavigator it looks up the order with the same id, copies the workflow's state
 * onto it and stamps every task with that order's id. Tasks at or past PLANNED are added as
 * activities on their resource. Touched orders and resources are marked updated in the transaction
 * filter and saved in two batch updates. undo only logs a warning.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.query.navigator.AgentToWorkflowNavigator;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import java.util.LinkedList;
import java.util.List;

public class BindAllWorkflowsToScheduleCommand extends AbstractCommand {
	
	public void doCommand() {
		List workflows = new AgentToWorkflowNavigator().perform();
		List orderList = new LinkedList();
		List resourceList = new LinkedList();
		
		for (Object rawWorkflow : workflows) {
			Workflow workflow = (Workflow)rawWorkflow;
			String orderNetId = workflow.getId();
			// The order is looked up by the workflow's id, so each workflow expects an order with
			// the identical id in the order map.
			Order order = RSPContainerHelper.getOrderMap(true).getEntryBy(orderNetId);
			order.setState(workflow.getState());
			orderList.add(order);
			TransactionThreadLocal.getTransaction().getFilter().update(workflow);
			TransactionThreadLocal.getTransaction().getFilter().update(order);
			
			List elements = workflow.getElementsFlatList();
			// Every element of the flattened list is cast to Task; a non-Task element would throw
			// ClassCastException.
			for (Object rawTask : elements) {
				Task task = (Task)rawTask;
				task.setOrderNetId(order.getId());
				// Uses PlanningState's compareTo, so PLANNED itself and any state ordered after it
				// qualify.
				if (task.getState().compareTo(PlanningState.PLANNED) >= 0) {
					String resourceId = task.getResourceId();
					Resource resource = RSPContainerHelper.getResourceMap(true).getEntryBy(resourceId);
					resource.addActivityFor(task);
					// resourceList is a plain list, so a resource with three planned tasks is
					// added three times and appears three times in the batch update.
					resourceList.add(resource);
					TransactionThreadLocal.getTransaction().getFilter().update(resource);
				}
			}
		}
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				// Orders are updated before resources; a failure in either is logged and rethrown
				// with the command name.
				RSPContainerHelper.getPersistenceHandler(true).getOrderDAO().update(orderList);			
				RSPContainerHelper.getPersistenceHandler(true).getResourceDAO().update(resourceList);			
			}
			catch (Exception e) {
				logger.error(e, e);
				RSPException pe = new RSPException("Persistence operation failed in command " + this.getClass().getSimpleName(), "rsp.command.persistence.failed");
				pe.addProperty("command", this.getClass().getSimpleName());
				throw pe ;
			}
		}
	}

	public void undo() {
		super.logger.warn("cannot be undone consistently.");
	}

}
