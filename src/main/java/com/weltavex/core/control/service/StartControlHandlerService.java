/*
 * Rejects the start with an error result when the control handler is already STARTED. Otherwise it
 * queues one RollbackWorkflowCommand per workflow in the workflow map into a single transaction,
 * commits that transaction, and only then calls runRSP on the handler. Every workflow is therefore
 * rolled back before the handler runs. The Argument carries no data.
 */
package com.weltavex.core.control.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.control.command.RollbackWorkflowCommand;
import com.weltavex.core.control.handler.ControlHandler;
import com.weltavex.core.control.handler.ControlHandlerState;
import com.weltavex.core.i18n.RSPMessages;

import java.util.Iterator;

/**
 * Starts the {@link ControlHandler}.
 * 
 */
public class StartControlHandlerService extends AbstractService
{
	private static final long serialVersionUID = 1L;

	@Override
	public Argument getArgumentInstance()
	{
		return new Argument();
	}

	public ServiceResult doService(ServiceArgument serviceArgument)
	{
		ControlHandler handler = RSPContainerHelper.getControlHandler(true);

		// Only the STARTED state is refused, and the refusal is returned as an error result rather
		// than thrown; any other state proceeds.
		if (handler.getState() == ControlHandlerState.STARTED)
		{
			return SimpleServiceResult.error(RSPMessages.getString("rsp.controlHandler.alreadyStarted"));
		}

		ElementMap<Workflow> map = RSPContainerHelper.getWorkflowMap(true);
		Workflow workflow = null;
		RSPTransaction transaction = FeatherliteAgent.getTransaction(this);

		// With an empty workflow map no commands are queued, but the transaction is still
		// committed.
		for (Iterator<Workflow> itWf = map.asList().iterator(); itWf.hasNext();)
		{
			workflow = itWf.next();
			RollbackWorkflowCommand command = new RollbackWorkflowCommand();
			command.setWorkflow(workflow);
			transaction.addCommand(command);
		}

		transaction.commit();

		// The result of runRSP is not checked, so success is reported whatever it returns.
		handler.runRSP();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	public class Argument implements ServiceArgument
	{
		private static final long serialVersionUID = 1L;
	}
}
