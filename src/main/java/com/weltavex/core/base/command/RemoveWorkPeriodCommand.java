/*
 * Removes the work period at a given index from a work calendar and keeps it so that undo can add
 * it back. doCommand locks the calendar, reads the period at the index, removes it, reports the
 * calendar as updated in the transaction filter and saves the whole calendar when intrinsic
 * persistence is on. The calendar and the index are set before doCommand runs.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.WorkPeriod;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class RemoveWorkPeriodCommand extends AbstractCommand
{

    private WorkCalendar workCalendar;
    /**
     * Stays 0 when setIndex is never called, so the first period is the one removed.
     */
    private int index;

    /**
     * Stays null if doCommand failed before reading the period, which makes undo do nothing.
     */
    private WorkPeriod undoData;

    @Override
    public void doCommand()
    {
        if (workCalendar == null)
        {
            throw new RSPException("WorkCalendar is null!", "rsp.null", "something", "WorkCalendar");
        }

        lockObject(workCalendar);
        // The period is read before it is removed, because undo needs the removed period itself.
        undoData = workCalendar.getWorkPeriodBy(index);
        workCalendar.removeWorkPeriodBy(index);

        TransactionThreadLocal.getTransaction().getFilter().update(workCalendar);

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            try
            {
                // The calendar is saved rather than removed, so the store keeps the calendar with
                // the periods that remain.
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
        if (undoData != null)
        {
            // undo re-adds the period with addWorkPeriod and does not use the stored index.
            workCalendar.addWorkPeriod(undoData);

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
    }

    public void setWorkCalendar(WorkCalendar workCalendar)
    {
        this.workCalendar = workCalendar;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

}
