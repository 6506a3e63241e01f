/*
 * Removes one off period, chosen by index, from a work calendar looked up by id, through a
 * transaction that holds a single command.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.RemoveOffPeriodCommand;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.transaction.RSPTransaction;

public class RemoveOffPeriodService
extends AbstractService
{
    private static final long serialVersionUID = 1L;
    
    public Argument getArgumentInstance() {
        return new Argument();
    }
    
    public ServiceResult doService(final ServiceArgument argument) {
        final Argument arg = (Argument)argument;
        // The calendar is fetched by id and handed to the command as returned, with no null check
        // here.
        final WorkCalendar workCal = RSPContainerHelper.getWorkCalendarMap(true).getEntryBy(arg.calendarId);
        final RemoveOffPeriodCommand command = new RemoveOffPeriodCommand();
        command.setWorkCalendar(workCal);
        // The index is passed on without any range check in this method.
        command.setIndex(arg.index);
        final RSPTransaction tr = FeatherliteAgent.getTransaction(this);
        tr.addCommand(command);
        tr.commit();
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }
    
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;
        public String calendarId;
        /**
         * An int field, so it is 0 when the caller does not set it.
         */
        public int index;
    }
}
