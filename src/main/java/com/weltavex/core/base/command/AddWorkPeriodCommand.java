/*
 * Adds one work period to a work calendar as an undoable command. doCommand checks both inputs,
 * locks the calendar, adds the period, marks the calendar as updated in the current transaction's
 * filter and saves it when persistence is enabled. undo finds the period in the calendar's cyclic
 * pattern, removes it and saves again.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.WorkPeriod;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class AddWorkPeriodCommand extends AbstractCommand {

	private WorkCalendar workCalendar;
	private WorkPeriod workPeriod;

	public void doCommand() {

		// Both inputs must be set through the setters before running; each missing one fails with
		// the "rsp.null" key before the calendar is touched.
		if (this.workCalendar == null) {
			throw new RSPException("WorkCalendar is null!", "rsp.null", "something", "WorkCalendar");
		}

		if (this.workPeriod == null) {
			throw new RSPException("WorkPeriod is null!", "rsp.null", "something", "WorkPeriod");
		}

		// The calendar is locked through the inherited lockObject before it is changed.
		lockObject(this.workCalendar);

		this.workCalendar.addWorkPeriod(this.workPeriod);

		// Registers the changed calendar with the transaction filter so the transaction knows it
		// was updated.
		TransactionThreadLocal.getTransaction().getFilter().update(this.workCalendar);

		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO().save(this.workCalendar);
			}
			catch (Exception e) {
				// A save failure is logged and rethrown as an RSPException with the command's
				// simple class name as a property, so the caller sees the failure instead of a
				// silent in-memory change.
				logger.error(e, e);
				RSPException pe = new RSPException("Persistence operation failed in command " + this.getClass().getSimpleName(), "rsp.command.persistence.failed");
				pe.addProperty("command", this.getClass().getSimpleName());
				throw pe ;
			}
		}
	}

	public WorkCalendar getWorkCalendar() {
		return workCalendar;
	}

	public void setWorkCalendar(WorkCalendar workCalendar) {
		this.workCalendar = workCalendar;
	}

	public void undo() {
		if (this.workCalendar != null) {
			// indexOf returns the first equal entry in the cyclic pattern, or -1 when the period
			// is absent, for example when doCommand failed before adding it; then nothing is
			// removed.
			int index = this.workCalendar.getCyclicPattern().indexOf(this.workPeriod);
			if (index > -1) {
				this.workCalendar.removeWorkPeriodBy(index);
			}
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
				try {
					RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO().save(this.workCalendar);
				}
				catch (Exception e) {
					// During undo a save failure is only logged, so undo itself never throws for
					// persistence errors.
					logger.error(e, e);
				}
			}
		}
	}

	public void setWorkPeriod(WorkPeriod workPeriod) {
		this.workPeriod = workPeriod;
	}

}
