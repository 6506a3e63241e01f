/*
 * Overwrites the name, start, end and cycle length of one work calendar, found by id in the
 * container's calendar map. The change is made by a SetWorkCalendarDataCommand committed in a
 * single transaction, and SUCCESS is reported once the commit returns.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.SetWorkCalendarDataCommand;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.transaction.RSPTransaction;

/**
 * to set the data of a work calendar
 *
 */
public class SetWorkCalendarDataService extends AbstractService {
	private static final long serialVersionUID = 1L;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {
		Argument argument = (Argument) serviceArgument;
		
		WorkCalendar targetTarget = RSPContainerHelper.getWorkCalendarMap(true).getEntryBy(argument.id);
		
		// All four fields are set on every call, so a caller changing only one must pass the
		// current values of the others.
		SetWorkCalendarDataCommand command = new SetWorkCalendarDataCommand();
		command.setWorkCalendar(targetTarget);
		command.setName(argument.name);
		command.setStart(argument.start);
		command.setEnd(argument.end);
		command.setCycleLength(argument.cycleLength);
		
		RSPTransaction t = FeatherliteAgent.getTransaction(this);
		t.addCommand(command);
		t.commit();

		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	/**
	 * The primitive fields default to 0, so any left unset are sent to the command as 0.
	 */
	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;
		/**
		 * the id of the work calendar to be set
		 */
		public String id;
		/**
		 * the name of this work calendar
		 */
		public String name;
		/**
		 * cycle length
		 */
		public int cycleLength;
		/**
		 * start
		 */
		public long start;
		/**
		 * end date
		 */
		public long end;
	}

}
