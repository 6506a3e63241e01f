/*
 * Captures a task's start, duration and resource id as they are at construction, plus what getCopy
 * returns for each of its operators, alongside a reference to the task itself.
 */
package com.weltavex.core.planning.helper;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.stateVariable.Operator;

import java.util.HashSet;
import java.util.Set;

public class TaskScheduleUndoData {

	final public Task task;
	final public long start;
	final public long duration;
	final public String resourceId;
	final public Set<Operator<?>> operators;

	public TaskScheduleUndoData(final Task task) {
		this.task = task;
		this.start = task.getStart();
		this.duration = task.getDuration();
		this.resourceId = task.getResourceId();
		this.operators = new HashSet<>();
		for (Operator operator : task.getOperators()) {
			operators.add(operator.getCopy());
		}
	}
}
