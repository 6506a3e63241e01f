/*
 * Adds a work period to an existing work calendar. doService looks the calendar up by its id in
 * the container's calendar map and puts the calendar and the period into one command. It then
 * commits that command in this service's transaction.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.AddWorkPeriodCommand;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.WorkPeriod;
import com.weltavex.core.base.transaction.RSPTransaction;

public class AddWorkPeriodService extends AbstractService {
    private static final long serialVersionUID = 1L;

    @Override
    public ServiceResult doService(ServiceArgument arg) throws Exception {
	Argument argument = (Argument) arg;

	// The lookup result is not checked here, so whatever getEntryBy returns for an unknown id is
	// handed to the command unchanged.
	WorkCalendar workCalendar = RSPContainerHelper.getWorkCalendarMap(true)
		.getEntryBy(argument.workCalendarId);

	AddWorkPeriodCommand command = new AddWorkPeriodCommand();
	command.setWorkCalendar(workCalendar);
	command.setWorkPeriod(argument.workPeriod);

	RSPTransaction tx = FeatherliteAgent.getTransaction(this);

	tx.addCommand(command);
	tx.commit();
	return new SimpleServiceResult();
    }

    @Override
    public Argument getArgumentInstance() {
	return new Argument();
    }

    /**
     *
     * @see {@link Argument#workPeriod} and {@link #workCalendarId}
     */
    public class Argument implements ServiceArgument {
	private static final long serialVersionUID = 1L;

	/**
	 * WorkPeriod to add
	 */
	public WorkPeriod workPeriod;

	/**
	 * The id of the {@link WorkCalendar} to which the {@link #workPeriod} is added
	 */
	public String workCalendarId;

	public Argument() {
	}
    }
}
