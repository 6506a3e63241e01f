/*
 * Calendar policy under which every instant from 0 up to Long.MAX_VALUE counts as working time, so
 * the calendar has no gaps. Interval queries return spans bounded by 0, the given time or
 * Long.MAX_VALUE, and gap queries return null. The edge, shift and elongation methods are
 * overridden to return constants instead of running the base-class searches, which look up gaps.
 */
package com.weltavex.core.planning.policy.workCalendar;

import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkCalendar;

/**
 * This <code>CalendarPolicy</code> does not restrict the working time of a
 * {@link Resource}.
 */
public class NoCalendar extends AbstractCalendarPolicy {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;

	public static final String NOCALENDAR_KEY = "NoCalendar";


	/**
	 * {@inheritDoc}
	 */
	@Override
	public TimeInterval getNextInterval(WorkCalendar calendar, long time) {

		// The whole future from time is one interval. A negative time, or Long.MAX_VALUE,
		// gives null.
		if (time >= 0 && time < Long.MAX_VALUE)
			return new TimeInterval(time, Long.MAX_VALUE);

		return null;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public TimeInterval getPreviousInterval(WorkCalendar calendar, long time) {

		// A time of 0 or below gives null; otherwise the span runs from 0 up to time. Because the
		// upper bound is exclusive, time itself lies outside that span.
		if (time > 0)
			return new TimeInterval(0, time);

		return null;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public TimeInterval getNextGap(WorkCalendar calendar, long time) {

		return null;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public TimeInterval getPreviousGap(WorkCalendar calendar, long time) {

		return null;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public TimeInterval getInterval(WorkCalendar calendar, long time) {

		// Ignores time, so any instant maps to the single interval covering the whole non-negative
		// range.
		return new TimeInterval(0, Long.MAX_VALUE);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean inInterval(WorkCalendar calendar, long time) {

		return true;
	}


	@Override
	public TimeInterval getGap(WorkCalendar calendar, long time) {

		return null;
	}


	@Override
	public boolean atLowerEdgeOfInterval(WorkCalendar calendar, long time) {

		return false;
	}


	@Override
	public boolean atUpperEdgeOfInterval(WorkCalendar calendar, long time) {

		return false;
	}


	@Override
	public boolean inGap(WorkCalendar calendar, long time) {

		return false;
	}


	@Override
	public long getInitialShiftForForwardSearch(WorkCalendar calendar, long time) {

		return 0;
	}


	@Override
	public long getInitialShiftForBackwardSearch(WorkCalendar calendar, long time) {

		return 0;
	}


	/**
	 * Without gaps, a task never needs extra time, whatever its start or duration.
	 */
	@Override
	public long getForwardElongation(WorkCalendar calendar, long start,
			long duration) {

		return 0;
	}


	@Override
	public long getBackwardElongation(WorkCalendar calendar, long start,
			long duration) {

		return 0;
	}

}
