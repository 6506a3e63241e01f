/*
 * Creates a workflow for one order. doService finds the order by id and fails with an RSPException
 * carrying the class name and key when it is absent. It then chooses a script and commits one
 * create-workflow command with the order and that script.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.planning.command.CreateWorkflowCommand;

public class CreateWorkflowService extends AbstractService {

	private static final long serialVersionUID = 1L;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument arg) {
		Argument argument = (Argument) arg;

		ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
		Order order = (Order) orderMap.getEntryBy(argument.orderId);
		if (order == null) {
			String msg = "Order with orderId " + argument.orderId + " not found.";
			RSPException e = new RSPException(msg, "datamodel.agentObjectNotFound");
			e.addProperty("className", "Order");
			e.addProperty("key", argument.orderId);
			throw e;
		}

		ElementMap scriptMap = RSPContainerHelper.getScriptMap(true);
		Script script = null;

		// An explicit scriptId wins; otherwise the order's script parameter, if present, names the
		// script; with neither, the command gets a null script. For example, a null scriptId and
		// an order whose script parameter is S1 selects script S1.
		if (argument.scriptId != null) {
			script = (Script) scriptMap.getEntryBy(argument.scriptId);
		} else if (order.hasParameter("script")) {
			script = (Script) scriptMap.getEntryBy(((StringParameter) order.getParameterBy("script"))
					.getValue());
		}

		CreateWorkflowCommand command = new CreateWorkflowCommand();

		command.setOrder(order);
		command.setScript(script);

		RSPTransaction tx = FeatherliteAgent.getTransaction(this);
		tx.addCommand(command);
		tx.commit();

		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		public String orderId;
		public String scriptId;
	}
}
