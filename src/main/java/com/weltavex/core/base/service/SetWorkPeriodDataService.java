package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.SetWorkPeriodDataCommand;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.WorkPeriod;
import com.weltavex.core.base.transaction.RSPTransaction;

/**
 * to set the data of a work period within a work calendar
 *
 */
public class SetWorkPeriodDataService extends AbstractService {
	private static final long serialVersionUID = 1L;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {
		Argument argument = (Argument) serviceArgument;
		
		// calendarId must name an existing calendar, because the result is used directly on the
		// next line.
		WorkCalendar calendar = RSPContainerHelper.getWorkCalendarMap(true).getEntryBy(argument.calendarId);
		// The period is chosen by its 0 based index, not by periodID. periodID is the id assigned
		// to it by the command.
		WorkPeriod period = calendar.getWorkPeriodBy(argument.index);
		
		SetWorkPeriodDataCommand command = new SetWorkPeriodDataCommand();
		command.setWorkCalendar(calendar);
		command.setWorkPeriod(period);
		command.setStart(argument.start);
		command.setEnd(argument.end);
		command.setId(argument.periodID);
		
		RSPTransaction t = FeatherliteAgent.getTransaction(this);
		t.addCommand(command);
		t.commit();

		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;
		/**
		 * the id to be set for the period
		 */
		public String periodID;
		/**
		 * the start of the period
		 */
		public long start;
		/**
		 * the end of the period
		 */
		public long end;
		/**
		 * the 0 based index of the period within the calendar
		 */
		public int index;
		/**
		 * the id of the work calendar
		 */
		public String calendarId;
	}

}
