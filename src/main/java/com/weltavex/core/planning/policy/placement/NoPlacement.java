/*
 * Implements a placement policy that never places a task. Both place overloads, with or without a
 * search direction, return a failure result with no debug text, and the state update only writes
 * the task and resource ids to the debug log.
 */
package com.weltavex.core.planning.policy.placement;

import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.planning.policy.CalendarPolicy;
import com.weltavex.core.planning.policy.PlacementResult;

public class NoPlacement extends AbstractPlacement {

	private static final long serialVersionUID = 2L;

	@Override
	public PlacementResult place(Task task, 
			                     Resource resource,
			                     TimeInterval horizon,
			                     CalendarPolicy workCalendar, 
                                 WorkCalendar workCalendarDefinition) {
		// Every argument is ignored, so the horizon, calendar and direction never change the
		// outcome.
		return new DefaultPlacementResult(PlacementResult.FAILURE);
	}

	@Override
	public PlacementResult place(Task task, 
			                     Resource resource,
			                     TimeInterval horizon, 
			                     String dir,
			                     CalendarPolicy workCalendar,
                                 WorkCalendar workCalendarDefinition) {
		return new DefaultPlacementResult(PlacementResult.FAILURE);
	}

	/** This placement scheme does not require any state update. */
	@Override
	public void updateStateVariables(Task task, Resource resource,
			                         PlacementResult placementResult) {
		// Nothing is placed, so no state changes, but task and resource must be non-null because
		// their ids are read for the log messages.
		logger.debug("task is "+task.getId());
		logger.debug("resource is "+resource.getId());
	}

}
