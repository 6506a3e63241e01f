/*
 * Moves an order to a new date and plans its workflow again. The setters for order, date and
 * workflow must be called before doCommand, which locks the workflow, rolls it back with
 * RollbackWorkflowCommand, writes the date to both the order and the workflow, refreshes the
 * workflow and then runs PlanWorkflowCommand on it. undo only logs a warning.
 */
package com.weltavex.core.planning.command;

import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.command.SetOrderDataCommand;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.control.command.RollbackWorkflowCommand;

public class ShiftOrderDateAndRescheduleCommand extends AbstractCommand {

	private Order order;
	
	private long date;

	private Workflow workflow;
	
	/**
	 * @return the order
	 */
	public Order getOrder() {
		return order;
	}

	/**
	 * @param order the order to set
	 */
	public void setOrder(Order order) {
		this.order = order;
	}

	/**
	 * @return the date
	 */
	public long getDate() {
		return date;
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * @return the workflow
	 */
	public Workflow getWorkflow() {
		return workflow;
	}

	/**
	 * @param workflow the workflow to set
	 */
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	@Override
	public void doCommand() {

		lockObject(workflow);
		
		// The old plan is rolled back before the date changes, so replanning starts from the
		// rolled-back workflow, not from the old schedule.
		RollbackWorkflowCommand rollbackWorkflowCommand = new RollbackWorkflowCommand();
		rollbackWorkflowCommand.setWorkflow(workflow);
		rollbackWorkflowCommand.doCommand();
		
		SetOrderDataCommand setOrderDataCommand = new SetOrderDataCommand();
		setOrderDataCommand.setOrder(order);
		setOrderDataCommand.setDate(date);
		setOrderDataCommand.doCommand();
		
		// The workflow gets the same date as the order, and the refresh runs before planning.
		workflow.setDate(date);
		workflow.refresh();
		
		PlanWorkflowCommand planWorkflowCommand = new PlanWorkflowCommand();
		planWorkflowCommand.setWorkflow(workflow);
		planWorkflowCommand.doCommand();
	}

	
	
	@Override
	public void undo() {
		// Only a warning is logged; the rollback, date change and replanning stay in place.
		logger.warn("this command cannot be undone without breaking " +
		"the data consistency!");
	}


}
