package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.RemoveWorkPeriodCommand;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.transaction.RSPTransaction;

/**
 * This service handles commands to remove a work period from the work calendar.
 * 
 */
public class RemoveWorkPeriodService extends AbstractService {

	private static final long serialVersionUID = 1l;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	/**
	 * Looks up the calendar by id and removes the work period at the given index, committing at
	 * once.
	 */
	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {

		// Cast
		final Argument argument = (Argument) serviceArgument;

		// Get calendar
		final ElementMap workCalendarMap = RSPContainerHelper.getWorkCalendarMap(true);
		final WorkCalendar workCalendar = (WorkCalendar) workCalendarMap.getEntryBy(argument.calendarId);

		// Create command to remove the work period
		final RemoveWorkPeriodCommand cmd = new RemoveWorkPeriodCommand();
		cmd.setWorkCalendar(workCalendar);
		// The index is passed as given. No range check happens in this service.
		cmd.setIndex(argument.index);

		// Get transaction and add command
		final RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		transaction.addCommand(cmd);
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
		 * Position of the work period to remove within the calendar.
		 */
		public int index;
	}
}
