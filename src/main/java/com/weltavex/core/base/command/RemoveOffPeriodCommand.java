/*
 * Removes the off period at a given index from a work calendar, locking the calendar first. The
 * removed period is kept so undo can add it back. The calendar is sent to the transaction filter.
 * With intrinsic persistence it is saved as a whole through the work calendar DAO, rather than
 * deleting the single period.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.WorkPeriod;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class RemoveOffPeriodCommand extends AbstractCommand {

	private WorkCalendar workCalendar;
	/**
	 * Position of the off period in the calendar; it stays 0 if setIndex is never called.
	 */
	private int index;
	/**
	 * Captured before removal; undo does nothing while it is null.
	 */
	private WorkPeriod originalOffPeriod;
	
	@Override
	public void doCommand() {
		if (workCalendar == null) {
			throw new RSPException("WorkCalendar is null!", "rsp.null", "something", "WorkCalendar");
		}
		// lockObject is called before the period is read or removed.
		lockObject(workCalendar);

		originalOffPeriod = workCalendar.getOffPeriodBy(index);		
		workCalendar.removeOffPeriodBy(index);

		TransactionThreadLocal.getTransaction().getFilter().update(workCalendar);
		
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				// Failures are logged and rethrown as an RSPException naming the command.
				RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO().save(workCalendar);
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
		if (originalOffPeriod!=null) {
			// The period is validated before it is re-added; addOffPeriod takes no index, so the
			// removed index is not used on the way back.
			workCalendar.validateOffPeriod(originalOffPeriod);
			workCalendar.addOffPeriod(originalOffPeriod);
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
				try {
					// Save errors in undo are logged only.
					RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO().save(workCalendar);
				} catch (Exception e) {
					logger.error(e, e);
				}				
			}

		}
	}
	
	public void setWorkCalendar(WorkCalendar workCalendar) {
		this.workCalendar=workCalendar;
	}

	public void setIndex(int index) {
		this.index=index;
	}
}
