/*
 * Edits one overtime period of a work calendar. The calendar is found by id in the container's
 * work-calendar map and the period is chosen by position. A SetOvertimePeriodDataCommand carrying
 * the new start, end and id is then committed through the service's transaction. It matches
 * SetOffPeriodDataService except that it reads the overtime list.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.SetOvertimePeriodDataCommand;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.WorkPeriod;
import com.weltavex.core.base.transaction.RSPTransaction;

public class SetOvertimePeriodDataService extends AbstractService {

	private static final long serialVersionUID = 1L;
	
	public class Argument implements ServiceArgument{

		private static final long serialVersionUID = 1L;
		
		public String calendarId;
		/**
		 * Position passed to getOvertimePeriodBy, distinct from periodID, which only goes to
		 * setId.
		 */
		public int index;
		/**
		 * Primitive longs default to 0 when left unset.
		 */
		public long start;
		public long end;
		public String periodID;
	}
	
	@Override
	public Argument getArgumentInstance() {
		
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument arg) {
		
		Argument argument = (Argument) arg;
		
		// Used without a null check, so calendarId must name a calendar that exists in the map.
		WorkCalendar	calendar = RSPContainerHelper.getWorkCalendarMap(true).getEntryBy(argument.calendarId);
		WorkPeriod	period = calendar.getOvertimePeriodBy(argument.index);
		
		SetOvertimePeriodDataCommand command = new SetOvertimePeriodDataCommand();
		command.setWorkCalendar(calendar);
		command.setOvertimePeriod(period);
		command.setStart(argument.start);
		command.setEnd(argument.end);
		command.setId(argument.periodID);
		
		RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		transaction.addCommand(command);
		
		transaction.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}
	
}
