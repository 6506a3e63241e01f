/*
 * Registers a collection of work calendars in the container's calendar map, reports each one to
 * the transaction filter as added, and saves the whole collection when persistence is supported.
 * The collection must be set before doCommand runs, and undo is empty, so none of these steps is
 * reversed.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import java.util.Collection;

public class AddWorkCalendarCollectionCommand extends AbstractCommand {
	private Collection<WorkCalendar> workCalendars;

	@Override
	public void doCommand() {
		RSPContainerHelper.getWorkCalendarMap(true).addAll(workCalendars);
		
		// Each calendar is reported separately, after all of them have been put into the map.
		for (WorkCalendar wc : workCalendars)
			TransactionThreadLocal.getTransaction().getFilter().add(wc);
		
		// Persistent?
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				// Saved as one collection; a failure is logged and rethrown as an RSPException
				// naming the command.
				RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO().save(workCalendars);
			} catch (Exception e) {
				logger.error(e,e);
				RSPException exception = new RSPException("Persistence operation failed in command " + getClass().getSimpleName(), "rsp.command.persistence.failed");
				exception.addProperty("command", getClass().getSimpleName());
				throw exception;
			}
		}

	} // doCommand

	@Override
	public void undo() {
	} // undo

	/**
	 * @param workCalendars
	 *            the workCalendars to set
	 */
	public void setWorkCalendars(Collection<WorkCalendar> workCalendars) {
		this.workCalendars = workCalendars;
	} // setWorkCalendars

} // AddWorkCalendarCollectionCommand
