/*
 * Removes a work calendar from the in-memory work-calendar map, takes it out of the current
 * transaction's filter and, when intrinsic persistence is on, deletes it through the work calendar
 * DAO. The calendar must be set through setWorkCalendar before doCommand runs. undo adds the same
 * calendar back to the map and saves it again.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class RemoveWorkCalendarCommand extends AbstractCommand
{
    private WorkCalendar workCalendar;

    @Override
    public void doCommand()
    {
        // An unset calendar aborts the command before the map, the filter or the store are
        // touched.
        if (workCalendar == null)
        {
            throw new RSPException("WorkCalendar is null!", "rsp.null", "something", "WorkCalendar");

        }

        RSPContainerHelper.getWorkCalendarMap(true).removeEntry(workCalendar);

        TransactionThreadLocal.getTransaction().getFilter().remove(workCalendar);

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            try
            {
                RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO().remove(workCalendar);
            }
            catch (Exception e)
            {
                // By this point the calendar is already gone from the map and the filter; only the
                // error is translated into the generic persistence failure carrying the command's
                // simple name.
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
        ElementMap container = RSPContainerHelper.getWorkCalendarMap(false);
        // When the map lookup returns null, undo restores nothing, neither in memory nor in the
        // store.
        if (container != null)
        {
            container.addEntry(workCalendar);

            if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
            {
                try
                {
                    RSPContainerHelper.getPersistenceHandler(true).getWorkCalendarDAO().save(workCalendar);
                }
                catch (Exception e)
                {
                    // Persistence errors during undo are only logged, so the in-memory restore
                    // stays in place.
                    logger.error(e, e);
                }
            }

        }

    }

    public void setWorkCalendar(WorkCalendar workCalendar)
    {
        this.workCalendar = workCalendar;
    }


}
