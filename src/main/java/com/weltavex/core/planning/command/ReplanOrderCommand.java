package com.weltavex.core.planning.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.command.RemoveOrderCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;

/**
 * <p>
 * Triggers a complete replanning of one order. The order is removed from its
 * former resource and replanned using the objectives given in the order.
 * </p>
 */
public class ReplanOrderCommand extends AbstractCommand {

	// Used for the complete replanning.
	protected Order order;

	/**
	 * Unplans the order from all resource and replans the order using the
	 * objectives given for the order.
	 */
	@Override
	public void doCommand() {
		// Checked before anything is locked or cleared.
		checkProcessingState(order, order.getId());
		final ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);
		final Workflow pWF = (Workflow) workflowMap.getEntryBy(order.getId());
		lockObject(pWF);
		lockObject(order);
		//Not allowed to re-schedule if the workflow is in a state greater
		//than planned
		if ((pWF != null) &&
				(pWF.getState().compareTo(PlanningState.PLANNED) > 0)) {
			final String message = pWF.getLocator().toString()
					+ " is in state " + pWF.getState().name()
					+ " and cannot be re-scheduled.";
			final RSPException exception =
				new RSPException(message, "rsp.execution.evictToState");
			exception.addProperty("locator", pWF.getLocator().toString());
			exception.addProperty("currentState", pWF.getState().name());
			exception.addProperty("targetState", PlanningState.CREATED.name());
			throw exception;
		}
		// An order may have no workflow yet; then there is nothing to clear.
		if (pWF != null) {
			final ClearWorkflowCommand clear = new ClearWorkflowCommand();
			clear.setWorkflow(pWF);
			clear.doCommand();
		}

		// Orders of type "Remote_Order" are removed rather than replanned. getType() must not be
		// null.
		if (order.getType().equals("Remote_Order")) {
			//Remote must be deleted, not planned...
			final RemoveOrderCommand roc = new RemoveOrderCommand();
			roc.setOrder(order);
			roc.doCommand();
		} else {
			// Reset to CREATED before PlanOrderCommand runs, so the order is planned as new.
			order.setState(PlanningState.CREATED);
			final PlanOrderCommand pOC = new PlanOrderCommand();
			pOC.setOrder(order);
			pOC.doCommand();
		}
	}

	/**
	 * Does nothing but log a warning; this command cannot be undone.
	 *
	 * @see com.weltavex.core.base.command.Command#undo()
	 */
	@Override
	public void undo() {
		logger.warn("this command cannot be undone without breaking "
				+ "the data consistency!");
	}

    /**
	 * @param order The order to set.
	 */
	public void setOrder(final Order order) {
		this.order = order;
	}

	/**
	 * @return Returns the order.
	 */
	public Order getOrder() {
		return order;
	}

}
