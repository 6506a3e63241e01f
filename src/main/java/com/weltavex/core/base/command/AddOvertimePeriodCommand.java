/*
 * Adds an overtime work period to a work calendar inside the current transaction and, where the
 * container has intrinsic persistence support, saves the calendar through its DAO. Both setters
 * must be called before doCommand, which rejects a null calendar or period with an RSPException,
 * locks the calendar, appends the period and reports the calendar to the current thread's
 * transaction filter before saving. A save failure is logged and then rethrown as an RSPException
 * that names the command. Undo removes the period by its position in the list and re-initializes
 * the calendar, logging errors rather than throwing them.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.WorkPeriod;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class AddOvertimePeriodCommand extends AbstractCommand {

	private WorkCalendar workCalendar;
	private WorkPeriod overtimePeriod;

	@Override
	public void doCommand() {
		if (workCalendar == null)
			throw new RSPException("WorkCalendar is null!",
					"rsp.null", "something", "WorkCalendar");
		if (overtimePeriod == null)
			throw new RSPException("WorkPeriod is null!",
					"rsp.null", "something", "WorkPeriod");
		// The calendar is locked before it is changed, so the period is added only after
		// lockObject returns.
		lockObject(workCalendar);

		workCalendar.addOvertimeWorkPeriod(overtimePeriod);
		TransactionThreadLocal.getTransaction().getFilter().update(workCalendar);
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true)
						.getWorkCalendarDAO().save(workCalendar);
			} catch (Exception ex) {
				logger.error(ex, ex);
				RSPException ex2 = new RSPException(
						"Persistence operation failed in command "
								+ getClass().getSimpleName(),
						"rsp.command.persistence.failed");
				ex2.addProperty("command", getClass().getSimpleName());
				throw ex2;
			}
		}
	}

	public WorkCalendar getWorkCalendar() {
		return workCalendar;
	}

	public void setWorkCalendar(WorkCalendar workcalendar) {
		workCalendar = workcalendar;
	}

	@Override
	public void undo() {
		if (workCalendar != null) {
			// indexOf returns -1 when the period is not in the list; then nothing is removed or
			// saved, but the calendar is still re-initialized below.
			int idx = workCalendar.getSpecialWorkPeriods().indexOf(
					overtimePeriod);
			if (idx > -1) {
				workCalendar.removeOvertimePeriodBy(idx);
				if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
					try {
						RSPContainerHelper.getPersistenceHandler(true)
								.getWorkCalendarDAO().save(workCalendar);
					} catch (Exception ex) {
						logger.error(ex, ex);
					}
				}
			}
			// Initialization runs whether or not a period was removed, and its RSPException is
			// only logged, so undo does not throw from here.
			try {
				workCalendar.initialize();
			} catch (RSPException ex) {
				logger.error(ex, ex);
			}
		}
	}

	public void setOvertimePeriod(WorkPeriod overtimeWorkPeriod) {
		this.overtimePeriod = overtimeWorkPeriod;
	}
}
