/*
 * Empties the container's work calendar map into a list, clears the map and removes each calendar
 * from the transaction filter. With intrinsic persistence and at least one calendar, the DAO's
 * deleteAll is called rather than a per-calendar removal. undo re-adds the list to the map and
 * saves it, doing both only when the map is available.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RemoveAllWorkCalendarCommand extends AbstractCommand {
	
	/**
	 * Null until doCommand runs; holds the calendars for undo and getWorkCalendars.
	 */
	private List<WorkCalendar> workCalendars;
	
	@Override
	public void doCommand() {

		@SuppressWarnings("unchecked")
		ElementMap wcMap = RSPContainerHelper.getWorkCalendarMap(true);
		workCalendars = new ArrayList<WorkCalendar>();
		
		Iterator<String> it = wcMap.keySet().iterator();
		while (it.hasNext()) {
			String id = it.next();
			WorkCalendar wcal = (WorkCalendar)wcMap.getEntryBy(id);
			workCalendars.add(wcal);
		}
		wcMap.clear();

		for (WorkCalendar wc : workCalendars) {
			TransactionThreadLocal.getTransaction().getFilter().remove(wc);
		}
		
		// deleteAll takes no argument; the list only serves here to skip the call when the map was
		// empty, and a failure is logged and rethrown as an RSPException naming the command.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && workCalendars.size()>0) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO().deleteAll();
			} catch (Exception e) {
				logger.error(e, e);
				RSPException ex = new RSPException("Persistence operation failed in command " + getClass().getSimpleName(), "rsp.command.persistence.failed");
				ex.addProperty("command", getClass().getSimpleName());
				throw ex;
			}			
		}
	}

	@Override
	public void undo() {
		ElementMap wcMap = RSPContainerHelper.getWorkCalendarMap(false);
		// The save is nested inside the null check, so if getWorkCalendarMap(false) returns null,
		// undo neither restores nor saves anything.
		if (wcMap!=null) {
			wcMap.addAll(workCalendars);
			
			// Save errors are logged and not rethrown.
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && workCalendars.size()>0) {
				try {
					RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO().save(workCalendars);
				} catch (Exception e) {
					logger.error(e, e);
				}
			}
		}
	}

	public List<WorkCalendar> getWorkCalendars() {
		return workCalendars;
	}
}
