/*
 * Removes a workflow: doService resolves the workflow from the argument's locator, wraps it in a
 * RemoveWorkflowCommand and commits that command through the service's transaction. Callers fill
 * the Argument from getArgumentInstance and get a SUCCESS result once commit returns.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.RemoveWorkflowCommand;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

public class RemoveWorkflowService extends AbstractService{
	private static final long	serialVersionUID	= 1L;

	public class Argument implements ServiceArgument{
		
		private static final long serialVersionUID = 1L;
		
		public Locator locator;
	}

	@Override
	public Argument getArgumentInstance() {
		
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument arg) {
		
		// The cast requires the argument to come from this service's own getArgumentInstance.
		Argument	argument	= (Argument) arg;
		Workflow	workflow	= FeatherliteAgent.getRootObject(argument.locator);
		
		RemoveWorkflowCommand	command = new RemoveWorkflowCommand();
		command.setWorkflow(workflow);
		
		RSPTransaction	transaction = FeatherliteAgent.getTransaction(this);
		transaction.addCommand(command);
		
		transaction.commit();
		
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

}
