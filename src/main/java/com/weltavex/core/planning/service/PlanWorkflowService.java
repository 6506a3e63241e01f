/*
 * Plans one workflow, looked up by id in the workflow map, by queuing a single PlanWorkflowCommand
 * on the service's transaction and committing it. An unknown id raises an RSPException carrying
 * the class name and key before any transaction is fetched, so nothing is queued.
 */
package com.weltavex.core.planning.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.planning.command.PlanWorkflowCommand;

public class PlanWorkflowService extends AbstractService {

	private static final long serialVersionUID = 1L;

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;
		public String workflowId;
		/**
		 * Copied to the command's exception-on-planning-failure setting; true unless the caller
		 * changes it.
		 */
		public boolean breakOnError = true;
	}

	@Override
	public ServiceResult doService(ServiceArgument argument) throws Exception {
		Argument args = (Argument) argument;
		ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);
		Workflow wf = (Workflow) workflowMap.getEntryBy(args.workflowId);
		if (wf==null)
			throw new RSPException("Lookup failed for $className with key $key", "datamodel.agentObjectNotFound")
										.addProperty("className", Workflow.class.getSimpleName())
										.addProperty("key", args.workflowId);
		// Only the workflow and the failure flag are set, so the same-resource and analysis
		// settings stay at whatever the command starts with.
		PlanWorkflowCommand planCommand = new PlanWorkflowCommand();
		planCommand.setWorkflow(wf);
		planCommand.setExceptionOnPlanningFailure(args.breakOnError);
		RSPTransaction tx = FeatherliteAgent.getTransaction(this);
		tx.addCommand(planCommand);
		tx.commit();
		return new SimpleServiceResult();
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

}
