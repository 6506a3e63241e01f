/*
 * Builds one RemoveWorkCalendarCommand per listed calendar id, puts all of them on the service
 * transaction, and applies them with one commit.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.RemoveWorkCalendarCommand;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Remove all specified work calendars.
 * 
 */
public class RemoveWorkCalendarCollectionService extends AbstractService {

	private static final long serialVersionUID = 1l;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {
		Argument argument = (Argument) serviceArgument;

		// Add commands to the transaction
		RSPTransaction rspTransaction = FeatherliteAgent.getTransaction(this);
		final ElementMap calendarMap = RSPContainerHelper.getWorkCalendarMap(true);

		for (String id : argument.ids) {
			// Ids are not checked against the map. Every listed id, known or not, queues a command
			// carrying whatever the lookup returned.
			WorkCalendar calendar = (WorkCalendar) calendarMap.getEntryBy(id);
			RemoveWorkCalendarCommand cmd = new RemoveWorkCalendarCommand();
			cmd.setWorkCalendar(calendar);

			rspTransaction.addCommand(cmd);
		}

		// Commit the transaction
		rspTransaction.commit();
		// The result is SUCCESS however many calendars were listed.
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1l;

		/**
		 * The list is empty by default, and an empty list still leads to a commit with nothing
		 * queued. A repeated id adds its own command.
		 */
		public List<String> ids;

		public Argument() {
			ids = new ArrayList<>();
		}
	}
}
