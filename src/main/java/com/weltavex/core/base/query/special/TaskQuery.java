/*
 * Returns the task behind a locator as a single copy whose parent is set to null, or an empty list
 * when the locator resolves to nothing.
 */
package com.weltavex.core.base.query.special;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.query.AbstractRSPQuery;
import com.weltavex.core.helper.Locator;

import java.util.LinkedList;
import java.util.List;

public class TaskQuery extends AbstractRSPQuery<Task> {

	private static final long serialVersionUID = 1L;

	private final Locator taskLocator;

	public TaskQuery(final Locator task) {
		this.taskLocator = task;
	}

	@Override
	public List<Task> doQuery() {
		List<Task> result = new LinkedList<Task>();
		// The cast expects the located object to be a Task.
		Task task = (Task) FeatherliteAgent.getAgentObject(taskLocator);
		if (task != null) {
			Task t = task.getCopy();
			t.setParent(null);
			result.add(t);
		}
		return result;
	}
}
