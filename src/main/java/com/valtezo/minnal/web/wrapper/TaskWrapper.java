/*
 * A read-only view of a task for display: it passes the task's fields through and formats start
 * and end as ISO 8601 dates from a shared format factory. Nothing here is edited, so reset has
 * nothing to clear, and setWrappedObject must run before any getter.
 */
package com.valtezo.minnal.web.wrapper;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.helper.ISO8601FormatFactory;

import org.apache.log4j.Logger;

/**
 * Backing bean for a task.
 */
public class TaskWrapper implements Wrapper<Task> {

	protected static final Logger logger = Logger.getLogger(TaskWrapper.class);

	private static final long serialVersionUID = 1L;
	protected Task task;

	@Override
	public void setWrappedObject(Task task) {
		this.task = task;
	}

	@Override
	public Task getWrappedObject() {
		return task;
	}

	@Override
	public String getId() {
		return task.getId();
	}

	@Override
	public String getName() {
		return task.getName();
	}

	public String getEnd() {
		// A null end date would reach format unchanged.
		return ISO8601FormatFactory.getInstance().getDateFormat().format(task.getEnd());
	}

	public String getResourceId() {
		return task.getResourceId();
	}

	public String getResourceName() {
		// Reads the name through the task's resource object, which must not be null.
		return task.getResource().getName();
	}

	public String getStart() {
		return ISO8601FormatFactory.getInstance().getDateFormat().format(task.getStart());
	}

	public PlanningState getState() {
		return task.getState();
	}

	public String getType() {
		return task.getType();
	}

	public String getOrderNetId() {
		return task.getOrderNetId();
	}

	@Override
	public void reset() {
	}
}
