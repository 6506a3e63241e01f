/*
 * Overwrites the start, end and name of a work calendar's off period, then runs initialize on the
 * calendar and saves the calendar. doCommand keeps the old three values in the original fields.
 * undo writes them back, runs initialize again and saves, and only logs its failures. Only the
 * calendar is null-checked, so an unset off period fails with a NullPointerException at its first
 * access.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.WorkPeriod;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class SetOffPeriodDataCommand extends AbstractCommand
{
    private WorkCalendar workCalendar;
    private WorkPeriod offPeriod;
    /**
     * start, end and id are written without any null or zero check. For example, calling only
     * setEnd(5000) also sets the period's start to 0 and its name to null.
     */
    private long start;
    private long end;
    private String id;

    private long originalStart;
    private long originalEnd;
    private String originalID;

    @Override
    public void doCommand()
    {
        if (workCalendar == null)
        {
            throw new RSPException("WorkCalendar is null!", "rsp.null", "something", "WorkCalendar");
        }

        lockObject(workCalendar);

        // The old values are read before any field is written, so undo gets the pre-change period.
        originalStart = offPeriod.start;
        originalEnd = offPeriod.end;
        originalID = offPeriod.name;

        offPeriod.end = end;
        offPeriod.start = start;
        offPeriod.name = id;
        // initialize runs only after all three fields are assigned. If it throws here, the
        // exception propagates with the new values already on the period.
        workCalendar.initialize();

        TransactionThreadLocal.getTransaction().getFilter().update(workCalendar);

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            try
            {
                RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO().save(workCalendar);
            }
            catch (Exception e)
            {
                logger.error(e, e);
                RSPException e1 = new RSPException("Persistence operation failed in command " + getClass().getSimpleName(),
                        "rsp.command.persistence.failed");
                e1.addProperty("command", getClass().getSimpleName());
                throw e1;
            }
        }

    }

    @Override
    public void undo()
    {
        offPeriod.end = originalEnd;
        offPeriod.start = originalStart;
        offPeriod.name = originalID;
        try
        {
            // A failing initialize is only logged so that the save below still runs.
            workCalendar.initialize();
        }
        catch (RSPException e)
        {
            logger.error(e, e);
        }
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            try
            {
                RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO().save(workCalendar);
            }
            catch (Exception e)
            {
                logger.error(e, e);
            }
        }
    }

    public void setWorkCalendar(WorkCalendar workCalendar)
    {
        this.workCalendar = workCalendar;
    }

    public void setStart(long start)
    {
        this.start = start;
    }

    public void setEnd(long end)
    {
        this.end = end;
    }

    public void setOffPeriod(WorkPeriod offPeriod)
    {
        this.offPeriod = offPeriod;
    }

    public void setId(String id)
    {
        this.id = id;
    }

}
