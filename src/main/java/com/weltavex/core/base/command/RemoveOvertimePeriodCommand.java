/*
 * Deletes one overtime period, picked by its index, from a WorkCalendar, and keeps the removed
 * period so undo can add it back. After the removal it reports the calendar as updated to the
 * transaction filter. When intrinsic persistence is on, it saves the whole calendar through the
 * work calendar DAO, and undo saves it again in the same way. setWorkCalendar and setIndex supply
 * the inputs and must be called before doCommand.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.WorkPeriod;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Removes an Overtime Period from a WorkCalendar.
 */
public class RemoveOvertimePeriodCommand extends AbstractCommand {

    private WorkCalendar workCalendar;
    /**
     * An int field defaults to 0, so without a call to setIndex the period at index 0 is the one
     * read and removed.
     */
    private int index;
    /**
     * Stays null until doCommand reads it; undo uses null as the sign that there is nothing to
     * restore.
     */
    private WorkPeriod originalOvertimePeriod;

    @Override
	public void doCommand() {
        if (workCalendar == null) {
            throw new RSPException("WorkCalendar is null!", "rsp.null", "something", "WorkCalendar");
        }
        lockObject(workCalendar);

        // Read before the removal, because after removeOvertimePeriodBy the period can no longer
        // be reached by this index.
        originalOvertimePeriod = workCalendar.getOvertimePeriodBy(index);
        workCalendar.removeOvertimePeriodBy(index);

        TransactionThreadLocal.getTransaction().getFilter().update(workCalendar);

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
            try {
                RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO().save(workCalendar);
            } catch (Exception e) {
                logger.error(e, e);
                RSPException pe = new RSPException(
                        "Persistence operation failed in command " + this.getClass().getSimpleName(),
                        "rsp.command.persistence.failed");
                pe.addProperty("command", this.getClass().getSimpleName());
                throw pe;
            }
        }
    }

    @Override
    public void undo() {
        if (originalOvertimePeriod != null) {
            // The period is re-added through addOvertimeWorkPeriod, which takes no index argument.
            workCalendar.addOvertimeWorkPeriod(originalOvertimePeriod);

            if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
                try {
                    RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO().save(workCalendar);
                } catch (Exception e) {
                    // Undo only logs save failures, so it never throws on persistence errors.
                    logger.error(e, e);
                }
            }
        }
    }

    public void setWorkCalendar(WorkCalendar workCalendar) {
        this.workCalendar = workCalendar;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
