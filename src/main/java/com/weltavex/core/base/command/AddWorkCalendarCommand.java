/*
 * Registers one work calendar in the container's calendar map, reports it to the transaction
 * filter as added and, when persistence is supported, saves it. The addedToMap flag links
 * doCommand and undo so that undo only removes a calendar this command has put into the map.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class AddWorkCalendarCommand extends AbstractCommand {
	private WorkCalendar workCalendar;
	/**
	 * Becomes true only after addEntry returns; stays false if the null check or addEntry throws.
	 */
	private boolean addedToMap;

	@Override
	public void doCommand() {
		if (workCalendar == null)
			throw new RSPException("WorkCalendar is null!", "rsp.null", "something", "WorkCalendar");
		
		RSPContainerHelper.getWorkCalendarMap(true).addEntry(workCalendar);
		addedToMap = true;

		TransactionThreadLocal.getTransaction().getFilter().add(workCalendar);
		
		// Persistent?
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO().save(workCalendar);
			} catch (Exception e) {
				logger.error(e,e);
				RSPException exception = new RSPException("Persistence operation failed in command " + getClass().getSimpleName(), "rsp.command.persistence.failed");
				exception.addProperty("command", getClass().getSimpleName());
				throw exception;
			}
		}

	} // doCommand

	/**
	 * @return the workCalendar
	 */
	public WorkCalendar getWorkCalendar() {
		return workCalendar;
	} // getWorkCalendar

	/**
	 * @param workCalendar
	 *            the workCalendar to set
	 */
	public void setWorkCalendar(WorkCalendar workCalendar) {
		this.workCalendar = workCalendar;
	} // setWorkCalendar

	@Override
	public void undo() {
		if (!addedToMap) return;
		// Removal is by the calendar's id, so the map entry with that id is dropped; removal from
		// the store follows, and its errors are only logged.
		RSPContainerHelper.getWorkCalendarMap(true).removeEntryBy(this.workCalendar.getId());
		
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO().remove(workCalendar);
			} catch (Exception e) {
				logger.error(e, e);
			} // catch
		} // if
		
	} // undo

} // AddWorkCalendarCommand
