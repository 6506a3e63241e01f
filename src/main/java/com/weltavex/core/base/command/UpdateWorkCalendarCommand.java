/*
 * Replaces the stored work calendar that has the same id as a supplied calendar in the calendar
 * map and, when intrinsic persistence is supported, in the work calendar DAO. doCommand first
 * initializes the new calendar, keeps the stored entry in initialCalendar, and then swaps in the
 * new one. undo writes that saved entry back. setWorkCalendar must be called first, because
 * doCommand throws on a null calendar.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.persistence.dao.WorkCalendarDAO;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class UpdateWorkCalendarCommand extends AbstractCommand 
{
	private WorkCalendar workCalendar;	
	/**
	 * The entry found under the calendar's id when doCommand ran; if there was none it is null,
	 * and undo then does nothing.
	 */
	private WorkCalendar initialCalendar;

	@Override
	public void doCommand() {
		if (workCalendar != null) {
			
			// Initialization comes before anything else, so the map, the filter and the DAO all
			// receive a calendar that is already initialized.
			workCalendar.initialize();
			
			ElementMap calendarMap = RSPContainerHelper.getWorkCalendarMap(true);
			
			initialCalendar = (WorkCalendar) calendarMap.getEntryBy(workCalendar.getId());
			
			calendarMap.updateEntry(workCalendar);
				
			TransactionThreadLocal.getTransaction().getFilter().update(workCalendar);

			
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {

				try {
					WorkCalendarDAO calendarDAO = RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO();

					// The old record is removed before the new one is written; a failure in either
					// step is logged and rethrown as RSPException naming this command.
					calendarDAO.remove(initialCalendar);
					calendarDAO.update(workCalendar);
				} catch (Exception e) {
					logger.error(e, e);
					RSPException rspEx = new RSPException("Persistence operation failed in command "
							+ this.getClass().getSimpleName(), "rsp.command.persistence.failed");
					rspEx.addProperty("command", this.getClass().getSimpleName());
					throw rspEx;
				}

			}
				
		} else
			throw new RSPException("WorkCalendar is null!", "rsp.null", "something", "WorkCalendar");

	}

	public WorkCalendar getWorkCalendar() {
		return workCalendar;
	}

	public void setWorkCalendar(WorkCalendar updateCalendar) {
		this.workCalendar = updateCalendar;
	}
	
	@Override
	public void undo() {

		if(workCalendar == null || initialCalendar == null)
			return;
		
		// The map is restored first; a DAO failure after that is only logged, not rethrown.
		RSPContainerHelper.getWorkCalendarMap(true).updateEntry(initialCalendar);
		
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {

			try {
				WorkCalendarDAO calendarDAO = RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO();

				calendarDAO.remove(workCalendar);
				calendarDAO.update(initialCalendar);
			} catch (Exception e) {
				logger.error(e, e);
			}

		}

	}

}
