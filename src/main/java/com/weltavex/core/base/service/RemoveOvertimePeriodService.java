package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.RemoveOvertimePeriodCommand;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.transaction.RSPTransaction;

/**
 * This service handles commands to remove an overtime period from a certain work calendar.
 * 
 */
public class RemoveOvertimePeriodService extends AbstractService {

	private static final long serialVersionUID = 1l;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	/**
	 * Looks up the calendar by id and removes one overtime period from it, committing at once.
	 */
	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {

		// Cast
		final Argument argument = (Argument) serviceArgument;

		// Get work calendar
		final ElementMap workCalendarMap = RSPContainerHelper.getWorkCalendarMap(true);
		final WorkCalendar workCalendar = (WorkCalendar) workCalendarMap.getEntryBy(argument.calendarId);

		// Create command to remove overtime period
		final RemoveOvertimePeriodCommand command = new RemoveOvertimePeriodCommand();
		command.setWorkCalendar(workCalendar);
		// The index is passed as given. No range check happens in this service.
		command.setIndex(argument.index);

		// Get transaction and add command
		final RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		transaction.addCommand(command);
		transaction.commit();

		// Return result
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1l;

		/**
		 * Key into the work calendar map.
		 */
		public String calendarId;

		/**
		 * Position of the overtime period to remove within the calendar.
		 */
		public int index;
	}
}
