/*
 * Adds one work calendar: doService wraps the argument's calendar in a single command and commits
 * it in this service's transaction, returning a result built without a status argument.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddWorkCalendarCommand;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.transaction.RSPTransaction;

public class AddWorkCalendarService extends AbstractService {
    private static final long serialVersionUID = 1L;

    @Override
    public ServiceResult doService(ServiceArgument arg) throws Exception {
	Argument argument = (Argument) arg;

	AddWorkCalendarCommand command = new AddWorkCalendarCommand();
	command.setWorkCalendar(argument.workCalendar);

	// The transaction is obtained only once the command is complete, and the command is added
	// before commit so that the commit applies it.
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
     * @see {@link Argument#workCalendar}
     */
    public class Argument implements ServiceArgument {

	private static final long serialVersionUID = 1L;

	/**
	 * WorkCalendar to add
	 */
	public WorkCalendar workCalendar;

	public Argument() {
	}
    }
}
