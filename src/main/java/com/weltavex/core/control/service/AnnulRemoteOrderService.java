/*
 * Resolves a locator string to a slave task and uses the task's order net id to find its order and
 * workflow. It then queues a clear of that workflow, and in most cases a removal of the order,
 * into one transaction. That transaction is built and committed only while the workflow's lock is
 * held. The lock is tried, not waited for.
 */
package com.weltavex.core.control.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.RemoveOrderCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.planning.command.ClearWorkflowCommand;

/**
 * Service to annul the order of a slave task. The local workflow is
 * cleared and, unless the task stems from a change request, the order
 * is removed.
 */
public class AnnulRemoteOrderService extends AbstractService {
	
	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument argument) {
		Argument arg = (Argument) argument;
		ElementMap workflows = RSPContainerHelper.getWorkflowMap(true);
		ElementMap orders = RSPContainerHelper.getOrderMap(true);
		// The string is wrapped in a new Locator and resolved by the agent. Any result that is not
		// a Task, including one that resolves to no object, ends in the RSPException below.
		IAgentObject ago = FeatherliteAgent.getAgentObject(new Locator(arg.slaveTaskLocator));
		if (!(ago instanceof Task)) {
			String message = "The slaveTaskLocator did not evaluate to a Task object: ".concat(arg.slaveTaskLocator);
			throw new RSPException(message, "rsp.message", "message", message);
		}
		Task slaveTask = (Task) ago;
		// The task's order net id is the key into both the order map and the workflow map.
		String orderNetId = slaveTask.getOrderNetId();
		Order order = (Order) orders.getEntryBy(orderNetId);
		Workflow workflow = (Workflow) workflows.getEntryBy(orderNetId);
		
		// tryLock returns at once. If the lock is held elsewhere, nothing is queued or committed,
		// and the method still reports SUCCESS.
		if (workflow.getLock().tryLock()) {
			RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
			
			ClearWorkflowCommand clearCommand = new ClearWorkflowCommand();
			clearCommand.setWorkflow(workflow);
			transaction.addCommand(clearCommand);
				
			// A task that carries the changeRequestFrom parameter keeps its order. Only the
			// workflow's clear command is queued for it.
			if (slaveTask.hasParameter("changeRequestFrom") == false) {
				RemoveOrderCommand removeCommand = new RemoveOrderCommand();
				removeCommand.setOrder(order);
				transaction.addCommand(removeCommand);
			}
			
			try {
				transaction.commit();
			} finally {
				// The lock is released whether or not commit returns normally.
				workflow.getLock().unlock();
			}
	  	}
		
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}
	
	/**
	 * The argument for this service.
	 */
	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;
		// -------------------------------------------------------------------------
		// ------ Attributes
		// -------------------------------------------------------------------------
		public String slaveTaskLocator;
	}
}
