package com.weltavex.core.planning.policy.workCalendar;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.policy.AbstractPolicy;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.planning.policy.CalendarPolicy;

import org.apache.log4j.Logger;

/**
 * This abstract class forms the basis for all {@link Resource} calendars. It provides
 * access to the resource's working intervals. A resource's calendar consists of
 * intervals within which the resource is able to work. An interval is a
 * tuple of two time instants (lower and upper) with the convention that the lower bound
 * is inclusive and the upper bound is exclusive.
 */
public abstract	class AbstractCalendarPolicy extends AbstractPolicy implements CalendarPolicy {

	/**
	 * Logger
	 */
	protected static final Logger logger = Logger.getLogger(AbstractCalendarPolicy.class);

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Name of the parameter holding the calendar code.
	 */
	public static final String PARAMETER_CALENDAR_CODE = "calendarCode";


	/**
	 * {@inheritDoc}
	 */
	@Override
	public abstract TimeInterval getNextInterval(WorkCalendar calendar, long time);


	/**
	 * {@inheritDoc}
	 */
	@Override
	public abstract TimeInterval getPreviousInterval(WorkCalendar calendar, long time);


	/**
	 * {@inheritDoc}
	 */
	@Override
	public abstract TimeInterval getNextGap(WorkCalendar calendar, long time);


	/**
	 * {@inheritDoc}
	 */
	@Override
	public abstract TimeInterval getPreviousGap(WorkCalendar calendar, long time);


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {

		return this.getClass().getName();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getType() {

		return "CalendarPolicy";
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void validate(IPolicyContainer container) {

		// Only a Resource can carry this policy. A null container throws NullPointerException
		// while the message is built, because getClass is called on it.
		if (!(container instanceof Resource)) {

			String errorMsg = 
					"Policy " + getClass().getSimpleName()
					+ " cannot be configured on "
					+ container.getClass().getSimpleName() + " objects.";
			RSPException ex = new RSPException(errorMsg, 
					"rsp.message");
			ex.addProperty("message", errorMsg);
			throw ex;
		}
	}


	/**
	 * This method determines if the given time instant lies at a lower boundary
	 * of an interval. A lower boundary is inclusive, i.e. it is part of the
	 * interval. In an interval (b,e) it is assumed, that the time instant b is
	 * inclusive and e is exclusive.
	 *
	 * @param time
	 *            the time instant of interest
	 * @return is an endpoint or not
	 */
	public boolean atLowerEdgeOfInterval(WorkCalendar calendar, long time) {

		if (inInterval(calendar, time)) {

			// Since the lower bound is inclusive, a time equal to it is inside the interval and
			// counts as its lower edge.
			if (getInterval(calendar, time).getLower() == time) {

				return true;
			}

			return false;
		}

		return false;
	}


	/**
	 * This method determines if the given time instant lies at an upper boundary of 
	 * an interval. An upper boundary is exclusive, i.e. it is NOT part of the interval. 
	 * In an interval (b,e) it is assumed, that the time instant b is inclusive and e is 
	 * exclusive.
	 *
	 * @param time
	 *            the time instant of interest
	 * @return is an edge of the intervals
	 */
	public boolean atUpperEdgeOfInterval(WorkCalendar calendar, long time) {

		if (inInterval(calendar, time)) {

			if (getInterval(calendar, time).getUpper() == time) {

				return true;
			}

			return false;
		}

		return false;
	}


	/**
	 * This method determines if the given time instant falls into a gap of the resources 
	 * calendar.
	 *
	 * @param time
	 *            the time instant of interest
	 * @return is in a gap or not
	 */
	public boolean inGap(WorkCalendar calendar, long time) {

		// A gap is defined only as "not in an interval", so subclasses need only answer inInterval
		// correctly.
		if (inInterval(calendar, time))
			return false;

		return true;
	}


	/**
	 * Having computed the end of {@link WorkflowTask} X, we have to correct
	 * this endpoint, becaue the {@link WorkflowTask} might end in the outage of 
	 * the machine. This method calculates, how much X must be "shifted" to get
	 * its end into a feasible interval of the resource.
	 *
	 * @param calendar
	 *            The working calendar of the resource
	 * @param time
	 *            The time instant of interest
	 * @return the Time to shift it
	 */
	public long getInitialShiftForForwardSearch(WorkCalendar calendar, long time) {

		long shift = 0;

		boolean isInGap = inGap(calendar, time);
		boolean isAtUpperEdge = atUpperEdgeOfInterval(calendar, time);

		/*
		 * compute the shift, needed to get X into the next interval of the machine
		 */
		if (isInGap || isAtUpperEdge) {

			// Example: time 17:00 lies in a gap and the next interval opens at 08:00 the next day,
			// giving a shift of 15 hours.
			TimeInterval next = getNextInterval(calendar, time);
			// The shift stays zero when the time is inside an interval and not at its upper edge.
			shift = next.getLower() - time;

		}

		return shift;
	}


	/**
	 * Having computed the beginning of {@link WorkflowTask} X, we have to correct 
	 * this beginning, because X might start in the outage of the machine.
	 * This method calculates, how much X must be "shifted" to get its 
	 * beginning into a feasible interval of the machine.
	 *
	 * @param calendar
	 *            The working calendar of the resource
	 * @param time
	 *            The time instant of interest
	 * @return the time to shift it
	 */
	public long getInitialShiftForBackwardSearch(WorkCalendar calendar, long time) {

		long shift = 0;

		boolean isInGap = inGap(calendar, time);
		boolean isAtLowerEdge = atLowerEdgeOfInterval(calendar, time);

		/*
		 * compute the shift, needed to get X into the previous interval of the machine
		 */
		if (isInGap || isAtLowerEdge) {

			TimeInterval prev = getPreviousInterval(calendar, time);
			// Example: time 07:00 lies in a gap and the previous interval closed at 17:00 the day
			// before, giving a shift of 14 hours.
			shift = time - prev.getUpper();
		}

		// time minus shift is the corrected instant the search continues from.
		logger.debug("initial shift shifts task end to " 
				+ ISO8601FormatFactory.getInstance().getDateFormat().format((time-shift)));
		return shift;
	}


	/**
	 * Calculates the time that needs to be added to the task length,
	 * when starting the orderInstance at time on this resource.
	 * Stated differently:
	 *   Finds a minimal t, such that task.length()+t is processable 
	 *   between start and start+task.length()+t 
	 *   
	 *   Especially handles the case that the time starts within a gap.
	 * @param start - the start of the orderInstance
	 * @param duration - the duration of the orderInstance
	 * @return the time to have the end of X in a feasible interval 
	 */
	public long getForwardElongation(WorkCalendar calendar, long start, long duration) {

		//this is the result 
		long elongation = 0;

		//time will be incremented by the calculated amount from start 
		long time = start;


		/*
		 * 1. now handle the beginning of the orderInstance ...
		 */

		long remaining = duration;

		//	is the time within an interval ?
		if (inInterval(calendar, time)) {

			//	check if it is at the end of an interval
			if (atUpperEdgeOfInterval(calendar, time)) {

				//	yes it is, get the beginning of the next interval and the needed shift
				time += getInitialShiftForForwardSearch(calendar, start);
			} else {

				//	find the end of the gap
				TimeInterval gap = getNextGap(calendar, time);

				//	test, if the remaining length can be processed within the current interval
				long partialLength = (new TimeInterval(time, gap.getLower())).getLength();
				// partialLength is the working time left before the next gap. If it covers the
				// duration, remaining drops to zero or below and no elongation is added. Example:
				// intervals 8-12 and 13-17, start 10, duration 3h: partial 2h, remaining 1h,
				// elongation 1h, time 13. Then 13-17 covers the last hour, so the result is 1h.
				remaining -= partialLength;

				//	if we do not need more, then we are done (remaining = 0 leads to no (0)-iteration below)
				if (remaining > 0) {

					//	else: elongate the orderInstance with the length of the gap 
					elongation += gap.getLength();

					//	and continue with the next interval, beginning at the end of gap
					time = gap.getUpper();
				}
			}
		} else {

			//	time lies in a gap, get the beginning of the next interval and the needed shift
			time += getInitialShiftForForwardSearch(calendar, start);
		}


		/*
		 * 2. now handle all the next intervals ...
		 */

		TimeInterval interval = getInterval(calendar, time);

		//	as long as we have remaining length to be processed..
		while (remaining > 0) {

			//	if the current interval does not suffice..
			if (interval.getLength() < remaining) {

				//	.. decrease remaining length by the interval length
				remaining -= interval.getLength();

				//	now find the next interval and get the needed shift 
				//	from the end of the current interval to the beginning 
				//	of the next interval and add it to the result
				TimeInterval next = getNextInterval(calendar, time);
				// After step 1 the time sits at an interval's lower bound, so the full interval
				// length is usable. Each hop adds the gap between the current upper bound and the
				// next lower bound. An exact fit ("<" is false) ends the loop without adding
				// another gap.
				long shift = (new TimeInterval(interval.getUpper(), next.getLower())).getLength();
				elongation += shift;

				//	now make the next interval the new current interval and continue
				interval = next;
				// Moving time to next's lower bound makes the following getNextInterval call look
				// past this interval.
				time = next.getLower();
			} else {

				//	else, the remaining length can be processed within the current interval. 
				//	Set remaining = 0 to end iterations.
				remaining = 0;
			}
		}

		return elongation;
	}


	/**
	 * Calculates the time that needs to be added to the task length,
	 * when ending the orderInstance at end on this resource.
	 * Stated differently:
	 * Finds a minimal t, such that task.length()+t is processable
	 * between end-task.length()+t and end.
	 *
	 * The time instant start is not the "real" start instant of the orderInstance, but
	 * a hypothetical instant after which the the predecessor of the orderInstance
	 * ends.
	 *
	 * Especially handles the case that the time ends within a gap.
	 *
	 * @param calendar - the working calendar of the resource
	 * @param start - the instant from which the search goes backward
	 * @param duration - the duration of the orderInstance
	 * @return the time to have the beginning of X in a feasible interval
	 */
	public long getBackwardElongation(WorkCalendar calendar, long start, long duration) {

		//this is the result 
		long elongation = 0;

		//time will be decremented by the calculated amount from start 
		long time = start;


		/*
		 *  1. now handle the beginning of the orderInstance ...
		 */

		long remaining = duration;

		//	is the time within an interval ?
		if (inInterval(calendar, time)) {

			//	check if it is at the beginning of an interval
			if (atLowerEdgeOfInterval(calendar, time)) {

				//	yes it is, get the end of the previous interval and the needed shift
				time -= getInitialShiftForBackwardSearch(calendar, start);
			} else {

				//	find the previous gap
				TimeInterval previousGap = getPreviousGap(calendar, time);

				//	test, if the remaining length can be processed within the current interval
				long partialLength = (new TimeInterval(previousGap.getUpper(), time)).getLength();
				// partialLength is the working time from the end of the previous gap up to the
				// time. If it covers the duration, no elongation is added. Otherwise the search
				// continues from the gap's lower bound.
				remaining -= partialLength;

				//	if we do not need more, then we are done (remaining = 0 leads to no (0)-iteration below)
				if (remaining > 0) {

					//	else: elongate the orderInstance with the length of the gap 
					elongation += previousGap.getLength();

					//	and continue with the previous interval, ending at the beginning of the gap
					time = previousGap.getLower();
				}
			}
		} else {

			//	time lies in a gap, get the end of the previous interval and the needed shift
			time -= getInitialShiftForBackwardSearch(calendar, start);
		}


		/*
		 * 2. now handle all the previous intervals ...
		 */

		TimeInterval interval = getInterval(calendar, time);

		//	as long as we have remaining length to be processed
		while (remaining > 0) {

			//	if the current interval does not suffice..
			if (interval.getLength() < remaining) {

				//	.. decrease remaining length by the interval length
				remaining -= interval.getLength();

				//	now find the previous interval and get the needed shift from the end of the
				//	previous interval to the beginning of the current interval and add it to the result
				TimeInterval previousInterval = getPreviousInterval(calendar, time);
				// Each hop adds the gap between the previous interval's upper bound and the
				// current interval's lower bound.
				long shift = (new TimeInterval(previousInterval.getUpper(), interval.getLower())).getLength();
				elongation += shift;

				//	now make the previous interval the new current interval and continue
				interval = previousInterval;
				// Moving time to previousInterval's upper bound makes the following
				// getPreviousInterval call look before this interval.
				time = previousInterval.getUpper();
			} else {

				//	else, the remaining length can be processed within the current interval. 
				//	Set remaining to 0 to end iterations.
				remaining = 0;
			}
		}

		return elongation;
	}

}
