package com.weltavex.core.planning.policy.workCalendar;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.model.stateVariable.BooleanValue;
import com.weltavex.core.base.model.stateVariable.StateValue;
import com.weltavex.core.helper.DateTimeHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.TreeSet;

public class PeriodicCalendar extends AbstractCalendarPolicy {

	private static final long serialVersionUID = 1L;

	@Override
	public TimeInterval getPreviousGap(WorkCalendar calendar, long atTime) {
		// Same logic as in getNextGap
		if (isInInterval(calendar, atTime)) {
			TimeInterval interval = getInterval(calendar, atTime);
			TimeInterval secondPreviousInterval = getPreviousInterval(calendar, atTime);
			// Inside an interval the previous gap runs from the end of the interval before to the
			// start of this one.
			return new TimeInterval(secondPreviousInterval.getUpper(), interval.getLower());
		} else {
			// in gap: get both the previous interval for the true lower bound, and the
			// one before for the previous interval's upper bound
			TimeInterval previousInterval = getPreviousInterval(calendar, atTime);
			// Inside a gap the gap being crossed is skipped. The result is the gap before the
			// interval that ended most recently.
			TimeInterval secondPreviousInterval = getPreviousInterval(calendar, previousInterval.getLower());
			return new TimeInterval(secondPreviousInterval.getUpper(), previousInterval.getLower());
		}
	}

	@Override
	public TimeInterval getNextInterval(WorkCalendar calendar, long atTime) {
		int startingDayOffset = 0;
		// Verify that the calendar exists and the request time is within the bounds of
		// the calendar
		isCalendarInitialized(calendar);
		calendar.validateRequestTime(atTime);

		// create a calendar corresponding to the requested atTime
		Calendar requestedTime = Calendar.getInstance();
		requestedTime.setTimeInMillis(atTime);

		// getting offset for beginning loop
		int offset = DateTimeHelper.getDaysBetween(calendar.getStartTime(), requestedTime);
		// Fold the request into the first stored cycle. With a cycle of 7 and a request 17 days
		// after the calendar start, offset is 17, 17 % 7 = 3, so startingDayOffset is 14 and the
		// search runs 3 days into the stored cycle. The stored times found are then shifted
		// forward by those 14 days.
		startingDayOffset = offset - (offset % calendar.getCycleLength());
		requestedTime.add(Calendar.DATE, -startingDayOffset); // beginning of week or beginning of cycle relative to atTime

		long startSearchTime = requestedTime.getTimeInMillis();
		// calendar information - privileged information about <code>WorkCalendar</code> internals
		BooleanValue dummyValue = new BooleanValue(null, startSearchTime, false);
		CyclicSentinelledStateValueIterator<Boolean> periodicIterator = new CyclicSentinelledStateValueIterator<Boolean>(
				calendar.getSentinelledStateValues(), true);
		// we need to make sure we are at the beginning of the current calendar in
		// calendar time
		StateValue current = periodicIterator.setStartElement(dummyValue);
		StateValue nextOne;
		// A true sentinel opens an interval, and the element after it closes it. A false sentinel
		// marks a gap, so the next two elements bound the coming interval. The value must be a
		// Boolean or the cast throws.
		if (((Boolean) current.getValue()).equals(Boolean.TRUE)) { // we were already in an interval
			nextOne = periodicIterator.next();
		} else {
			// empty: current AKA next
			current = periodicIterator.next();
			nextOne = periodicIterator.next();
		}

		// The interval found starts at or before the folded time, so it has already begun. Its
		// next occurrence lies one cycle later, so in the example the shift becomes 21 days.
		if (current.getTime() <= startSearchTime) {
			// if the "current" is before than the simulated startSearchTime, then we need
			// to use the one after
			startingDayOffset += calendar.getCycleLength();
		}

		int finalOffset = startingDayOffset;
		// The iterator wrapped past the end of the stored cycle to reach the closing sentinel. The
		// upper bound therefore belongs to the following cycle and needs one more cycle of shift
		// than the lower bound.
		if (nextOne.getTime() < current.getTime()) {
			finalOffset += calendar.getCycleLength(); // AKA adding a cycle, and computing the back offset
		}

		return new TimeInterval(DateTimeHelper.addDaysToDate(startingDayOffset, current.getTime()),
				DateTimeHelper.addDaysToDate(finalOffset, nextOne.getTime()));
	}

	@Override
	public TimeInterval getNextGap(WorkCalendar calendar, long atTime) {
		if (isInInterval(calendar, atTime)) {
			TimeInterval interval = getInterval(calendar, atTime);
			TimeInterval nextInterval = getNextInterval(calendar, atTime);
			return new TimeInterval(interval.getUpper(), nextInterval.getLower());
		} else {
			TimeInterval nextInterval = getNextInterval(calendar, atTime);
			// Inside a gap the current gap is skipped. The result is the gap after the next
			// interval.
			TimeInterval secondNextInterval = getNextInterval(calendar, nextInterval.getUpper());
			return new TimeInterval(nextInterval.getUpper(), secondNextInterval.getLower());
		}
	}

	@Override
	public TimeInterval getPreviousInterval(WorkCalendar calendar, long atTime) {
		int startingDayOffset = 0;
		// Verify that the calendar exists and the request time is within the bounds of
		// the calendar
		isCalendarInitialized(calendar);
		calendar.validateRequestTime(atTime);

		// create a calendar corresponding to the requested atTime
		Calendar requestedTime = Calendar.getInstance();
		requestedTime.setTimeInMillis(atTime);

		// getting offset for beginning loop
		int offset = DateTimeHelper.getDaysBetween(calendar.getStartTime(), requestedTime);
		// Same folding as in getNextInterval. The iterator below walks backwards, so the sentinel
		// it meets first becomes the upper bound of the result.
		startingDayOffset = offset - (offset % calendar.getCycleLength());
		requestedTime.add(Calendar.DATE, -startingDayOffset); // beginning of week or beginning of cycle relative to atTime

		long startSearchTime = requestedTime.getTimeInMillis();
		// calendar information - privileged information about <code>WorkCalendar</code> internals
		BooleanValue dummyValue = new BooleanValue(null, startSearchTime, false);
		CyclicSentinelledStateValueIterator<Boolean> periodicIterator = new CyclicSentinelledStateValueIterator<Boolean>(
				calendar.getSentinelledStateValues(), false);
		// we need to make sure we are at the beginning of the current calendar in
		// calendar time
		StateValue current = periodicIterator.setStartElement(dummyValue);
		StateValue previous;
		if (((Boolean) current.getValue()).equals(Boolean.TRUE)) { // we were already in an interval
			previous = periodicIterator.next();
			current = periodicIterator.next();
		} else {
			// empty: current AKA next
			previous = current;
			current = periodicIterator.next();
		}

		// The interval found ends at or after the folded time, so it is not yet finished. Its
		// earlier occurrence one cycle back is used instead.
		if (previous.getTime() >= startSearchTime) {
			// if the "previous" is not before the search time, then we need
			// to use the one before
			startingDayOffset -= calendar.getCycleLength();
		}

		int finalOffset = startingDayOffset;
		// Walking backwards wrapped past the start of the stored cycle. The lower bound lies one
		// cycle earlier than the upper bound.
		if (current.getTime() > previous.getTime()) {
			finalOffset -= calendar.getCycleLength(); // AKA computing the back offset by going backwards a cycle
		}

		return new TimeInterval(DateTimeHelper.addDaysToDate(finalOffset, current.getTime()),
				DateTimeHelper.addDaysToDate(startingDayOffset, previous.getTime()));
	}

	public boolean isInInterval(WorkCalendar calendar, long atTime) {
		isCalendarInitialized(calendar);
		calendar.validateRequestTime(atTime);

		// calculate beginning of week in relation to the passed in atTime value
		Calendar requestedTime = Calendar.getInstance();
		requestedTime.setTimeInMillis(atTime);
		int offset = DateTimeHelper.getDaysBetween(calendar.getStartTime(), requestedTime);
		requestedTime.add(Calendar.DATE, -(offset - (offset % calendar.getCycleLength())));
		atTime = requestedTime.getTimeInMillis(); // beginning of week or beginning of cycle relative to atTime
		// calendar information - privileged information about <code>WorkCalendar</code> internals
		BooleanValue dummyValue = new BooleanValue(null, atTime, false);
		StateValue current = (StateValue) calendar.getSentinelledStateValues().headSet(dummyValue, true).last();

		// A sentinel exactly at the folded time counts as inside, even a false one. An interval's
		// end instant is therefore in the interval, and getInterval accepts it.
		if (((Boolean) current.getValue()) || (current.getTime() == atTime)) {
			return true;
		} else {
			return false;
		}

	}

	public boolean isInGap(WorkCalendar calendar, long atTime) {
		return !isInInterval(calendar, atTime);
	}

	@Override
	public boolean inGap(WorkCalendar calendar, long atTime) {
		return isInGap(calendar, atTime);
	}

	@Override
	public boolean inInterval(WorkCalendar calendar, long atTime) {
		return isInInterval(calendar, atTime);
	}

	@Override
	public TimeInterval getInterval(WorkCalendar calendar, long atTime) {
		// Verify that the calendar exists and the request time is within the bounds of
		// the calendar
		isCalendarInitialized(calendar);
		calendar.validateRequestTime(atTime);

		// if we are not in an interval then we cannot calculate the interval
		if (!isInInterval(calendar, atTime)) {
			// Callers get null, not an exception, when atTime lies in a gap.
			return null;
		}

		return getIntervalNoChecks(calendar, atTime);
	}

	/**
	 * Does essentially the same as <code>getInterval</code> but without any checks.
	 * 
	 * @param calendar
	 * @param atTime
	 * @return
	 */
	protected TimeInterval getIntervalNoChecks(WorkCalendar calendar, long atTime) {
		int startingDayOffset = 0;

		// create a calendar corresponding to the requested atTime
		Calendar requestedTime = Calendar.getInstance();
		requestedTime.setTimeInMillis(atTime);

		// getting offset for beginning loop
		int offset = DateTimeHelper.getDaysBetween(calendar.getStartTime(), requestedTime);
		startingDayOffset = offset - (offset % calendar.getCycleLength());
		requestedTime.add(Calendar.DATE, -startingDayOffset); // beginning of week or beginning of cycle relative to atTime
		long startSearchTime = requestedTime.getTimeInMillis();
		// calendar information - privileged information about <code>WorkCalendar</code> internals
		BooleanValue dummyValue = new BooleanValue(null, startSearchTime, false);
		// some sub-sets
		TreeSet<StateValue<Boolean>> calendarSentinelledTimeSeries = calendar.getSentinelledStateValues();
		NavigableSet<StateValue<Boolean>> beforeAndAtDummy = calendarSentinelledTimeSeries.headSet(dummyValue, true);
		// we need to find out if we are in an interval or if we are on its border
		StateValue current = (StateValue) beforeAndAtDummy.last();
		// The folded time sits exactly on a closing sentinel. The interval is the one ending here,
		// bounded by this sentinel and the one before it, so two elements must precede or equal
		// the probe.
		if ((current.getTime() == startSearchTime) && !((Boolean) current.getValue()).equals(Boolean.TRUE)) {
			// we are on the border, so calculate the previous interval
			Iterator<StateValue<Boolean>> descendingIterator = beforeAndAtDummy.descendingIterator();
			long upperBound = ((StateValue) descendingIterator.next()).getTime(); // the current
			long lowerBound = ((StateValue) descendingIterator.next()).getTime();

			return new TimeInterval(DateTimeHelper.addDaysToDate(startingDayOffset, lowerBound),
					DateTimeHelper.addDaysToDate(startingDayOffset, upperBound));
		} else {
			// the next sentinel after the dummy is the upper bound
			long upperBound = ((StateValue) calendarSentinelledTimeSeries.tailSet(dummyValue, false).first()).getTime();
			// Both bounds are shifted by the same day count, so this branch assumes the upper
			// sentinel lies in the same stored cycle.
			long lowerBound = current.getTime(); // either the dummy value, or the gap/interval lower bound

			return new TimeInterval(DateTimeHelper.addDaysToDate(startingDayOffset, lowerBound),
					DateTimeHelper.addDaysToDate(startingDayOffset, upperBound));
		}
	}

	/**
	 * Counts the days between two dates given as "month-day-year".
	 * 
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public int numberOfDays(String startDate, String endDate) {
		int finaldays = 0;
		String startYearString;
		String startMonthString;
		String startDayString;
		String endYearString;
		String endMonthString;
		String endDayString;

		int startYear;
		int startMonth;
		int startDay;
		int endYear;
		int endMonth;
		int endDay;

		int mid_sum = 0;
		int startYear_sum = 0;
		int endYear_sum = 0;
		int same_sum = 0;

		// The input is "month-day-year" split on "-". Fewer than three parts throws an index
		// exception, and a non-numeric part throws NumberFormatException.
		String[] startarray = startDate.split("-");
		startMonthString = startarray[0];
		startDayString = startarray[1];
		startYearString = startarray[2];

		startYear = Integer.parseInt(startYearString);
		startMonth = Integer.parseInt(startMonthString);
		startDay = Integer.parseInt(startDayString);

		String[] endarray = endDate.split("-");
		endMonthString = endarray[0];
		endDayString = endarray[1];
		endYearString = endarray[2];

		endYear = Integer.parseInt(endYearString);
		endMonth = Integer.parseInt(endMonthString);
		endDay = Integer.parseInt(endDayString);

		// working with end date days
		Calendar cal = new GregorianCalendar(endYear, endMonth - 1, 1);
		for (int month = 1; month <= endMonth; month++) {
			cal.set(Calendar.MONTH, month - 1);
			int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			if (month != endMonth) {
				endYear_sum = endYear_sum + daysInMonth;
			} else {
				endYear_sum = endYear_sum + endDay;

			} // end if

		} // end for starting at jan-1 to the end month

		// working with the full years in between
		int year_finder = startYear + 1;
		int mid_year_sum_check = endYear - 1;
		for (int year = year_finder; year <= mid_year_sum_check; year++) {
			mid_sum = mid_sum + getDaysForYear(year);
		} // end for

		// working with start year months
		Calendar startCal = new GregorianCalendar(startYear, startMonth - 1, 1);
		for (int month = 12; month >= startMonth; month--) {
			startCal.set(Calendar.MONTH, month - 1);
			int daysInMonth = startCal.getActualMaximum(Calendar.DAY_OF_MONTH);
			if (month != startMonth) {
				startYear_sum = startYear_sum + daysInMonth;
			} else {
				startYear_sum = startYear_sum + daysInMonth - startDay;
			} // end if

		} // end for
		// In the same year, the days up to the start date are subtracted from the days up to the
		// end date. The full-year and start-year sums are not used in this case.
		if (startYear == endYear) {
			for (int month = 1; month <= startMonth; month++) {
				cal.set(Calendar.MONTH, month - 1);
				int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				if (month != startMonth) {
					same_sum = same_sum + daysInMonth;
				} else {
					same_sum = same_sum + startDay;

				} // end if

			} // end for
			finaldays = endYear_sum - same_sum;
		} // end if

		else {
			// Adding values together
			finaldays = endYear_sum + mid_sum + startYear_sum;
		}

		return finaldays;
	}

	private int getDaysForYear(int year) {
		// Any year divisible by 4 counts as 366 days.
		if (year % 4 == 0) {
			return 366;
		}
		return 365;
	}

	@Override
	public TimeInterval getGap(WorkCalendar c, long atTime) {
		if (!isInGap(c, atTime)) {
			return null;
		}

		TimeInterval prevInt = getPreviousInterval(c, atTime);
		TimeInterval nextInt = getNextInterval(c, atTime);

		// The gap is bounded by the end of the neighbouring earlier interval and the start of the
		// following one. It is null when atTime is in an interval.
		return new TimeInterval(prevInt.getUpper(), nextInt.getLower());
	}

	/**
	 * Does not check initialisation, so the calendar must already hold sentinels. True only when
	 * an opening sentinel falls exactly on the folded time.
	 */
	public boolean atStartOfInterval(WorkCalendar calendar, long time) {
		// calculate beginning of week in relation to the passed in time value
		Calendar requestedTime = Calendar.getInstance();
		requestedTime.setTimeInMillis(time);
		int offset = DateTimeHelper.getDaysBetween(calendar.getStartTime(), requestedTime);
		requestedTime.add(Calendar.DATE, -(offset - (offset % calendar.getCycleLength())));
		time = requestedTime.getTimeInMillis(); // beginning of week or beginning of cycle relative to atTime
		// calendar information - privileged information about <code>WorkCalendar</code> internals
		BooleanValue dummyValue = new BooleanValue(null, time, false);
		StateValue current = (StateValue) calendar.getSentinelledStateValues().floor(dummyValue);

		if (((Boolean) current.getValue()) && (current.getTime() == time)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mirror of atStartOfInterval: true only when a closing sentinel falls exactly on the folded
	 * time.
	 */
	protected boolean atEndOfInterval(WorkCalendar calendar, long time) {
		// calculate beginning of week in relation to the passed in time value
		Calendar requestedTime = Calendar.getInstance();
		requestedTime.setTimeInMillis(time);
		int offset = DateTimeHelper.getDaysBetween(calendar.getStartTime(), requestedTime);
		requestedTime.add(Calendar.DATE, -(offset - (offset % calendar.getCycleLength())));
		time = requestedTime.getTimeInMillis(); // beginning of week or beginning of cycle relative to atTime
		// calendar information - privileged information about <code>WorkCalendar</code> internals
		BooleanValue dummyValue = new BooleanValue(null, time, false);
		StateValue current = (StateValue) calendar.getSentinelledStateValues().floor(dummyValue);

		if (!(Boolean) current.getValue() && (current.getTime() == time)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Verifies that this calendar has all the appropriate values set in order to
	 * function properly
	 * 
	 * @param calendar
	 */
	private void isCalendarInitialized(WorkCalendar calendar) {
		if (calendar == null) {
			final RSPException e = new RSPException("WorkCalendar is null while planning. Cannot plan or execute!", "rsp.workCalendar.null");
			logger.error(e, e);
			throw e;
		} else if (!calendar.isCalendarInitialized() || calendar.getSentinelledStateValues().isEmpty()) {
			final RSPException e = new RSPException("WorkCalendar $id is in an inconsistent state: cannot use it for planning/executing!",
					"rsp.workCalendar.incinsistentState", "id", calendar.getId());
			logger.error(e, e);
			throw e;
		}
	}

	@Override
	public void validate(IPolicyContainer pc) {
		RSPException problem = null;
		if (pc instanceof Resource) {
			Resource r = (Resource) pc;
			// resource has a workCalendar parameter which points to a defined calendar
			Parameter param = r.getParameterBy("workCalendar");

			if (param != null) {
				if (param instanceof StringParameter) {
					// the defined calendar
					final String calName = ((StringParameter) param).getValue();
					// A missing calendar throws at once without logging. Other problems are
					// collected and then logged and thrown at the end.
					WorkCalendar cal = RSPContainerHelper.getWorkCalendarMap(true).getEntryBy(calName);

					if (cal == null) {
						throw new RSPException(
								"The Periodic Calendar policy on resource $resID references the calendar $cal which has not been defined.",
								"rsp.planning.calendar.validate.missingCalendar", "resID", r.getId(), "cal", calName);
					} else {
						// this calendar is initialized
						isCalendarInitialized(cal);
					}
				} else {
					problem = new RSPException(
							"The Periodic Calendar policy requires a parameter with ID $id of type StringParameter on the resource, but received $paramType",
							"rsp.planning.calendar.validate.wrongParamType", "id", "workCalendar", "paramType", param.getType());
					problem.addProperty("resID", r.getId());
				}
			} else {
				problem = new RSPException(
						"The Periodic Calendar policy requires a parameter with ID $id which is missing on the given resource $resID",
						"rsp.planning.calendar.validate.parameterMissing", "id", "workCalendar", "resID", r.getId());
			}

		} else {
			problem = new RSPException("This policy container is not suited for the PeriodicCalendar Policy",
					"rsp.planning.calendar.validate.notAResource", "type", pc.getClass().getSimpleName());
		}

		// throw exception if any problems
		if (problem != null) {
			logger.error(problem, problem);
			throw problem;
		}
	}

	@Override
	public String getName() {
		// Returns the fully qualified class name.
		return this.getClass().getName();
	}
}
