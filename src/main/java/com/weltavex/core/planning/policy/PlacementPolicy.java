/*
 * Policy contract for fitting a task onto a resource within an overlap window, given a calendar
 * policy and the resource's work calendar. The outcome is reported as a PlacementResult, which
 * updateStateVariables then receives after placement.
 */
package com.weltavex.core.planning.policy;

import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.policy.Policy;

public interface PlacementPolicy extends Policy {

	final static public String POLICY_KEY = "PlacementPolicy";

	PlacementResult place(Task task, Resource resource, TimeInterval overlap, CalendarPolicy calendarPolicy, WorkCalendar resourceCalendar);

	PlacementResult place(Task task, Resource resource, TimeInterval overlap, String ordering, CalendarPolicy calendarPolicy, WorkCalendar resourceCalendar);

	/**
	 * Updates the state variables after the given task has been placed on the given resource.
	 */
	void updateStateVariables(Task task, Resource resource, PlacementResult result);

}
