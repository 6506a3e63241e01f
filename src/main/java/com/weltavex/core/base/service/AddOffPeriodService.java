package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.AddOffPeriodCommand;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.WorkPeriod;
import com.weltavex.core.base.transaction.RSPTransaction;

/**
 * {@link com.weltavex.core.base.service.Service} that adds an off period to a {@link com.weltavex.core.base.model.WorkCalendar} object.
 * The work calendar is looked up through {@link com.weltavex.core.base.RSPContainerHelper}.
 * 
 *
 */
public class AddOffPeriodService extends AbstractService {

	private static final long serialVersionUID = 1L;

	/**
	 * @see com.weltavex.core.base.service.Service#getArgumentInstance()
	 */
	@Override
	public Argument getArgumentInstance() {
		// Argument is an inner class, so it is only created through a service instance.
		return new Argument();
	}
	
	/**
	 * @see com.weltavex.core.base.service.Service#doService(com.weltavex.core.base.service.ServiceArgument)
	 */
	@Override
	public ServiceResult doService(ServiceArgument genArg) throws Exception {
		Argument arg = (Argument)genArg;
		// The id is looked up in the work calendar map and the entry is cast to WorkCalendar, so
		// it must name an existing calendar entry.
		WorkCalendar workCal = RSPContainerHelper.getWorkCalendarMap(true).getEntryBy(arg.workCalendarId);
		AddOffPeriodCommand command = new AddOffPeriodCommand();
		command.setWorkCalendar(workCal);
		command.setOffPeriod(arg.offPeriod);
		// Each call uses one transaction: the single command is queued and committed at once.
		RSPTransaction trans = FeatherliteAgent.getTransaction(this);
		trans.addCommand(command);
		trans.commit();
		// Unlike most of the add services, the result here is built with no count argument.
		return new SimpleServiceResult();
	}
	
	/**
	 * The argument class used by the {@link com.weltavex.core.base.service.AddOffPeriodService} class.
	 * 
	 *
	 */
	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;
	
		/**
		 * The work calendar id.
		 */
		public String workCalendarId;
		/**
		 * The off period.
		 */
		public WorkPeriod offPeriod;
	}

}
