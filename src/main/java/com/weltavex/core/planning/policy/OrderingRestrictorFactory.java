/*
 * Maps a direction and a time-ordering name to one of six restrictor classes, and classifies
 * ordering names. Each name with the Calendar suffix picks the same restrictor as its plain form;
 * only isCalendarRestricted tells them apart.
 */
package com.weltavex.core.planning.policy;

import com.weltavex.core.base.model.Workflow;

import org.apache.log4j.Logger;

public class OrderingRestrictorFactory {

	private final static Logger logger = Logger.getLogger(OrderingRestrictorFactory.class);

	/**
	 * Each call builds a new instance, so the running targets kept by the stateful variants start
	 * fresh. Both strings must be non-null, since equals is called on them. Matching is
	 * case-sensitive: backward with CenterCalendar yields BackwardsCenterOrderingRestrictor, but
	 * Backward yields nothing.
	 */
	static public OrderingRestrictor getOrderingRestrictor(String direction, String ordering) {

		if (direction.equals("forward")) {
			if (ordering.equals("Start") || ordering.equals("StartCalendar")) {
				return new ForwardStartOrderingRestrictor();
			} else if (ordering.equals("End") || ordering.equals("EndCalendar")) {
				return new ForwardEndOrderingRestrictor();
			} else if (ordering.equals("Center") || ordering.equals("CenterCalendar")) {
				return new ForwardCenterOrderingRestrictor();
			}
		} else if (direction.equals("backward")) {
			if (ordering.equals("Start") || ordering.equals("StartCalendar")) {
				return new BackwardStartOrderingRestrictor();
			} else if (ordering.equals("End") || ordering.equals("EndCalendar")) {
				return new BackwardEndOrderingRestrictor();
			} else if (ordering.equals("Center") || ordering.equals("CenterCalendar")) {
				return new BackwardsCenterOrderingRestrictor();
			}
		}

		// Reached for any other direction or ordering; the error is logged and null returned, so
		// callers must handle a missing restrictor.
		logger.error(new StringBuilder("unknown combination").append(" - Direction: ").append(direction).append(" / Ordering: ").append(ordering).toString());

		return null;
	}

	static public OrderingRestrictor getOrderingRestrictor(Workflow workflow, String direction) {
		return getOrderingRestrictor(direction, workflow.getTimeOrdering());
	}

	/**
	 * Throws if the workflow's time ordering is null, since equals is called on it.
	 */
	static public boolean isCalendarRestricted(Workflow workflow) {
		String ordering = workflow.getTimeOrdering();

		if (ordering.equals("StartCalendar") || ordering.equals("CenterCalendar") || ordering.equals("EndCalendar")) {
			return true;
		}

		return false;
	}

	static public boolean isParallelPlanning(Workflow workflow) {
		return isParallelPlanning(workflow.getTimeOrdering());
	}

	/**
	 * True for exactly the six names the factory accepts and false for any other name.
	 */
	static public boolean isParallelPlanning(String ordering) {

		if (ordering.equals("Start") || ordering.equals("Center") || ordering.equals("End")) {
			return true;
		}

		if (ordering.equals("StartCalendar") || ordering.equals("CenterCalendar") || ordering.equals("EndCalendar")) {
			return true;
		}

		return false;
	}
}
