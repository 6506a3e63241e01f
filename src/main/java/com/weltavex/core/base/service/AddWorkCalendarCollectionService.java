/*
 * Adds a batch of work calendars in a single transaction. doService creates one command per
 * calendar in the argument's list, adds them all, then commits once. The list starts empty, so an
 * argument the caller leaves unfilled commits a transaction with no commands.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddWorkCalendarCommand;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.ArrayList;
import java.util.List;

public class AddWorkCalendarCollectionService extends AbstractService {
    private static final long serialVersionUID = 1L;

    @Override
    public ServiceResult doService(ServiceArgument arg) throws Exception {
	Argument argument = (Argument) arg;

	RSPTransaction tx = FeatherliteAgent.getTransaction(this);

	// Commands are added in list order, and nothing is committed until the loop ends; a null list
	// throws NullPointerException here, before the commit.
	for (WorkCalendar workCalendar : argument.workCalendars) {
	    AddWorkCalendarCommand command = new AddWorkCalendarCommand();
	    command.setWorkCalendar(workCalendar);
	    tx.addCommand(command);
	}

	tx.commit();
	return new SimpleServiceResult();
    }

    @Override
    public Argument getArgumentInstance() {
	return new Argument();
    }

    /**
     *
     * @see {@link Argument#workCalendars}
     */
    public class Argument implements ServiceArgument {

	private static final long serialVersionUID = 1L;

	/**
	 * List of WorkCalendar to add
	 */
	public List<WorkCalendar> workCalendars = new ArrayList<WorkCalendar>();

	public Argument() {
	}
    }
}
