/*
 * Adds an off period to a work calendar under a lock, updates the filter, and saves the whole
 * calendar rather than the single period. Undo finds the period by list position, removes it,
 * saves again and reinitializes the calendar.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.WorkPeriod;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class AddOffPeriodCommand extends AbstractCommand {
	
	private WorkCalendar workCalendar;
	private WorkPeriod offPeriod;

	@Override
	public void doCommand() {
		if (workCalendar == null) {
			throw new RSPException("WorkCalendar is null!", "rsp.null", "something", "WorkCalendar");
		}
		
		if (offPeriod == null) {
			throw new RSPException("WorkPeriod is null!", "rsp.null", "something", "WorkPeriod");
		}
		
		lockObject(workCalendar);
		// A persistence failure below is rethrown as an RSPException, but the period added here
		// stays in the calendar until undo runs.
		workCalendar.addOffPeriod(offPeriod);
		
		// Update filter
		TransactionThreadLocal.getTransaction().getFilter().update(workCalendar);
		
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO().save(workCalendar);
				
			} catch (Exception e) {
				
				logger.error(e, e);
				RSPException ex = new RSPException(
						"Persistence operation failed in command " + getClass().getSimpleName(), "rsp.command.persistence.failed");
				ex.addProperty("command", getClass().getSimpleName());
				
				throw ex;
			}
		}
	}

	public WorkCalendar getWorkCalendar() {
		return workCalendar;
	}

	public void setWorkCalendar(WorkCalendar workCalendar) {
		this.workCalendar = workCalendar;
	}
	
	@Override
	public void undo() {
		if (workCalendar != null) {
			// indexOf matches by equals, so the first equal entry in the special off periods is
			// the one removed; a result of -1 skips both removal and saving.
			int offPeriodIndex = workCalendar.getSpecialOffPeriods().indexOf(offPeriod); 
			if (offPeriodIndex > -1) {
				workCalendar.removeOffPeriodBy(offPeriodIndex);
				// Errors while saving or reinitializing during undo are only logged, so undo does
				// not throw them.
				if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
					try {
						RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO().save(workCalendar);
					} catch (Exception e) {
						logger.error(e, e);
					}
				}
			}
			
			try {
				// initialize runs even when no matching period was found.
				workCalendar.initialize();
			} catch (RSPException e) {
				logger.error(e, e);
			}
		}
	}

	public void setOffPeriod(WorkPeriod offPeriod) {
		this.offPeriod = offPeriod;
	}
}
