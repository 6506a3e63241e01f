/*
 * Adds up the duration objective of every element in a workflow's flat element list and returns
 * the total as a one-element list, failing when any task lacks that objective.
 */
package com.weltavex.core.base.query.special;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.parameter.DurationParameter;
import com.weltavex.core.base.query.AbstractRSPQuery;

import java.util.ArrayList;
import java.util.List;

public class GetTaskDurationObjectivesForWorkflow extends AbstractRSPQuery<Long> {

	private static final long serialVersionUID = 1L;

	/**
	 * Objective key looked up on each task; subclasses can change it.
	 */
	protected String key = "duration";
	
	protected final Workflow workflow;

	public GetTaskDurationObjectivesForWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	
	@Override
	public List<Long> doQuery() {

		List<Long> result = new ArrayList<Long>(1);
		long wfDuration = 0;
		List<?> tasks = workflow
				.getElementsFlatList();
		for (Object element : tasks) {
			// Every element of the flat list must be a Task, or the cast fails.
			Task t = (Task) element;
			DurationParameter parameter = (DurationParameter) t.getObjectiveBy(key);
			if (parameter == null) {
				String message = new StringBuilder("Duration objective of ")
				.append(t.getLocator()).append(" is null").toString();
				RSPException rspe = new RSPException(message,"datamodel.parameterNotFound");
				rspe.addProperty("key", key);
				rspe.addProperty("className", t.getClass().getSimpleName());
				rspe.addProperty("id", t.getLocator().toString());
				throw rspe;
			}
			// For durations 3 and 5 the result is [8]; an empty workflow gives [0].
			wfDuration += parameter.getValue();
		}
		result.add(wfDuration);

		return result;
	}
	

}
