/*
 * Command that runs an order. It reads the script name from the order's script parameter and
 * creates the order's workflow from that script unless the workflow map already holds one for the
 * order's id. It then executes the workflow stored under that id. setOrder must be called first,
 * and undo only logs a warning.
 */
package com.weltavex.core.control.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.planning.command.CreateWorkflowCommand;

public class ExecuteOrderCommand extends AbstractCommand {
	// //////////////////////////////////////////////////////////////////////////////////////////////
	// GLOBALS
	// /////////
	private static final String KEY_WORKFLOW = "script";
	private Order order;

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// METHODS
	// ///////////
	public void setOrder(Order order) {
		this.order = order;
	}

	@Override
	public void doCommand() {
		lockObject(order);

		String value = order.getParameterBy(KEY_WORKFLOW).getValueAsString();
		// Only the first comma-separated entry is used, trimmed; for example "scriptA , scriptB"
		// yields "scriptA".
		value = value.split(",")[0].trim();

		Script script = RSPContainerHelper.getScriptMap(true).getEntryBy(value);
		ElementMap map = RSPContainerHelper.getWorkflowMap(true);

		// An existing workflow is kept and only a warning is logged, so running the same order
		// twice executes the same workflow again.
		if (map.containsKey(order.getId())) {
			String message =
			    "Workflow already exists for order " + order.getId();
			logger.warn(message);
		} else {
			CreateWorkflowCommand cmd = new CreateWorkflowCommand();
			cmd.setOrder(order);
			cmd.setScript(script);
			cmd.doCommand();
		}

		// Read back from the map after creation, which relies on CreateWorkflowCommand having
		// stored the new workflow under the order's id.
		Workflow workflow = (Workflow) map.getEntryBy(order.getId());

		ExecuteWorkflowCommand exeCmd = new ExecuteWorkflowCommand();
		exeCmd.setWorkflow(workflow);
		exeCmd.doCommand();
	}

	@Override
	public void undo() {
		logger
		    .warn("this command cannot be undone without breaking the data consistency!");
	}
}
