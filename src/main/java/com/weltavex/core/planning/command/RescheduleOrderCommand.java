package com.weltavex.core.planning.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.model.Order;

/**
 * <p>
 * Moves a order by setting a new delivery date and calling
 * {@link ReplanOrderCommand replan} of that order.
 * </p>
 */
public class RescheduleOrderCommand extends AbstractCommand {

	protected String orderId;

	protected long rescheduleDate;

	protected long oldDate;

	protected ReplanOrderCommand replanOrderCommand;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doCommand() {
		// orderId must name an order present in the order map.
		final Order order = RSPContainerHelper.
							getOrderMap(true).getEntryBy(orderId);
		// Kept so undo() can restore the date.
		oldDate = order.getDate();
		order.setDate(rescheduleDate);
		// A new replan command is created on each run.
		replanOrderCommand = new ReplanOrderCommand();
		replanOrderCommand.setOrder(order);
        replanOrderCommand.doCommand();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void undo() {
		final Order order = RSPContainerHelper.
							getOrderMap(true).getEntryBy(orderId);
		order.setDate(oldDate);
		// Undo restores the date and replans from scratch. The resulting plan comes from fresh
		// planning, not from a saved copy.
		replanOrderCommand = new ReplanOrderCommand();
		replanOrderCommand.setOrder(order);
	    replanOrderCommand.doCommand();
	}

	/**
	 * @return the orderId
	 */
	public String getOrderId() {
		return orderId;
	}

	/**
	 * @param orderId
	 *            the orderId to set
	 */
	public void setOrderId(final String orderId) {
		this.orderId = orderId;
	}

	/**
	 * @return the rescheduleDate
	 */
	public long getRescheduleDate() {
		return rescheduleDate;
	}

	/**
	 * @param rescheduleDate
	 *            the rescheduleDate to set
	 */
	public void setRescheduleDate(final long rescheduleDate) {
		this.rescheduleDate = rescheduleDate;
	}

	/**
	 * @return the replanOrderCommand
	 */
	public ReplanOrderCommand getReplanOrderCommand() {
		return replanOrderCommand;
	}

	/**
	 * @param replanOrderCommand
	 *            the replanOrderCommand to set
	 */
	public void setReplanOrderCommand(
			final ReplanOrderCommand replanOrderCommand) {
		this.replanOrderCommand = replanOrderCommand;
	}

}
