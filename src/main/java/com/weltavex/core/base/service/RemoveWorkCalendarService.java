/*
 * Removes a single work calendar found by id. The calendar map lookup feeds a
 * RemoveWorkCalendarCommand, which is queued on the service transaction and committed before
 * SUCCESS is returned.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.RemoveWorkCalendarCommand;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.transaction.RSPTransaction;

/**
 * This service handles commands to remove a work calendar.
 * 
 */
public class RemoveWorkCalendarService extends AbstractService {

	private static final long serialVersionUID = 1l;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {
		Argument argument = (Argument) serviceArgument;

		// Get calendar
		final ElementMap calendarMap = RSPContainerHelper.getWorkCalendarMap(true);
		// The lookup result is not checked, so an unknown id hands the command whatever getEntryBy
		// returned.
		final WorkCalendar calendar = (WorkCalendar) calendarMap.getEntryBy(argument.id);

		// Add command to the transaction
		final RemoveWorkCalendarCommand cmd = new RemoveWorkCalendarCommand();
		cmd.setWorkCalendar(calendar);

		final RSPTransaction rspTransaction = FeatherliteAgent.getTransaction(this);
		rspTransaction.addCommand(cmd);

		// Commit the transaction
		rspTransaction.commit();

		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1l;

		/**
		 * This is the key into the work calendar map. This service takes exactly one id per call.
		 */
		public String id;
	}

}
