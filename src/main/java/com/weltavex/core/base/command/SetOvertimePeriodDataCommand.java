/*
 * Overwrites the start, end and name of one work period held by a work calendar, and restores the
 * earlier values on undo. The setters supply the calendar, the period object and the new values.
 * doCommand locks the calendar and copies the period's current fields into the original* fields
 * before overwriting them. It then re-initializes the calendar, registers the calendar with the
 * transaction filter and, when intrinsic persistence is on, saves the whole calendar through its
 * DAO. undo copies the saved fields back, re-initializes the calendar and saves it again.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.WorkPeriod;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class SetOvertimePeriodDataCommand extends AbstractCommand {
    private WorkCalendar workCalendar;
    private WorkPeriod overtimePeriod;
    /**
     * Copied straight into the period as given; nothing here checks that start lies before end.
     */
    private long start;
    private long end;
    private String id;

    /**
     * Snapshot of the period as it was before doCommand; these fields keep their defaults until
     * doCommand has run.
     */
    private long originalStart;
    private long originalEnd;
    private String originalID;

    public SetOvertimePeriodDataCommand() {
    }

    @Override
    public void doCommand() {
        if (workCalendar == null) {
            throw new RSPException("WorkCalendar is null!", "rsp.null",
                "something", "WorkCalendar");
        }

        lockObject(workCalendar);

        originalStart = overtimePeriod.start;
        originalEnd = overtimePeriod.end;
        originalID = overtimePeriod.name;

        overtimePeriod.end = end;
        overtimePeriod.start = start;
        overtimePeriod.name = id;

        // initialize runs only after all three fields are written, so it always sees the complete
        // new period rather than a partly updated one.
        workCalendar.initialize();

        TransactionThreadLocal.getTransaction().getFilter().update(
            workCalendar);

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
            try {
                // The DAO receives the calendar object as a whole; the period itself is never
                // handed to any DAO.
                RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO()
                    .save(workCalendar);
            } catch (Exception e) {
                logger.error(e, e);

                RSPException e2 =
                    new RSPException("Persistence operation failed in command "
                        + getClass().getSimpleName(),
                        "rsp.command.persistence.failed");
                e2.addProperty("command", getClass().getSimpleName());

                throw e2;
            }
        }
    }

    @Override
    public void undo() {
        overtimePeriod.end = originalEnd;
        overtimePeriod.start = originalStart;
        overtimePeriod.name = originalID;

        // In undo, an RSPException from initialize is logged and swallowed so that the restored
        // fields are still saved below.
        try {
            workCalendar.initialize();
        } catch (RSPException e) {
            logger.error(e, e);
        }

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
            try {
                RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO()
                    .save(workCalendar);
            } catch (Exception e) {
                logger.error(e, e);
            }
        }
    }

    public void setWorkCalendar(final WorkCalendar workCalendar) {
        this.workCalendar = workCalendar;
    }

    public void setStart(final long start) {
        this.start = start;
    }

    public void setEnd(final long end) {
        this.end = end;
    }

    public void setOvertimePeriod(final WorkPeriod overtimePeriod) {
        this.overtimePeriod = overtimePeriod;
    }

    public void setId(final String id) {
        this.id = id;
    }
}
