/*
 * Updates one WorkCalendar by wrapping it in an UpdateWorkCalendarCommand and committing that
 * command in a transaction from FeatherliteAgent.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.UpdateWorkCalendarCommand;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.transaction.RSPTransaction;

public class UpdateWorkCalendarService extends AbstractService {

	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {

		UpdateWorkCalendarService.Argument argument = (UpdateWorkCalendarService.Argument) arg;

		UpdateWorkCalendarCommand command = new UpdateWorkCalendarCommand();
		command.setWorkCalendar(argument.workCalendar);

		RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		transaction.addCommand(command);
		transaction.commit();

		// Unlike its sibling update services, this one returns a SimpleServiceResult built without
		// an explicit SUCCESS state.
		return new SimpleServiceResult();
	}

	@Override
	public UpdateWorkCalendarService.Argument getArgumentInstance() {
		return new UpdateWorkCalendarService.Argument();
	}

	/**
	 * Holds the calendar that is handed to the command unchanged; it is not checked for null here.
	 */
	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		public WorkCalendar workCalendar;
	}
}
