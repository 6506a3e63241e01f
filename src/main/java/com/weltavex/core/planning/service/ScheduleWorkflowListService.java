/*
 * Plans several workflows by id in one transaction with intrinsic updates suppressed. Each id is
 * resolved in the workflow map and wrapped in a PlanWorkflowCommand that carries only the workflow
 * and the breakOnError flag. A single commit then covers the commands in list order.
 */
package com.weltavex.core.planning.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.planning.command.PlanWorkflowCommand;

import java.util.ArrayList;
import java.util.List;

public class ScheduleWorkflowListService extends AbstractService {

	private static final long serialVersionUID = 1L;

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;
		public List<String> idList = new ArrayList<String>();
		/**
		 * When true, which is the default, every command is set to raise an exception on planning
		 * failure.
		 */
		public boolean breakOnError = true;
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument argument) {
		Argument args = (Argument) argument;
		ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);
		RSPTransaction tx = FeatherliteAgent.getTransaction(this);
		// Set before any command is queued, so it applies to every planning command in this
		// transaction.
		tx.setSuppressIntrinsicUpdates(true);

		for (String id : args.idList) {
			Workflow wf = (Workflow) workflowMap.getEntryBy(id);
			PlanWorkflowCommand command = new PlanWorkflowCommand();
			command.setWorkflow(wf);
			command.setExceptionOnPlanningFailure(args.breakOnError);
			tx.addCommand(command);
		}
		tx.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

}
