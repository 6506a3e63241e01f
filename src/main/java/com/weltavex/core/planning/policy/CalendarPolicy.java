package com.weltavex.core.planning.policy;

import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.policy.Policy;

/**
 * Answers availability questions about a WorkCalendar around a timestamp. The Interval methods
 * report available spans and the Gap methods report unavailable spans. Next searches forward from
 * the timestamp and Previous searches backward. PlacementPolicy.place receives an implementation
 * together with the resource calendar.
 */
public interface CalendarPolicy extends Policy {
	/**
	 * Follows the same pattern as the other policy interfaces here, where the key string equals
	 * the interface name.
	 */
	final static public String POLICY_KEY = "CalendarPolicy";

	/**
	 * Returns true if the given timestamp is inside a given WorkCalendar.
	 * 
	 * @param calendar
	 *            calendar.
	 * @param timeStamp
	 *            The timestamp
	 * @return true if the given timestamp is inside a given WorkCalendar
	 */
	boolean inInterval(WorkCalendar calendar, long timeStamp);

	/**
	 * Returns the TimeInterval of the given WorkCalendar that belongs to the given timestamp.
	 * 
	 * @param calendar
	 *            calendar.
	 * @param timeStamp
	 *            The timestamp
	 * @return TimeInterval of the given WorkCalendar for the given timestamp.
	 */
	TimeInterval getInterval(WorkCalendar calendar, long timeStamp);

	/**
	 * Returns the next TimeInterval where the given WorkCalendar is available, starting from a given timestamp
	 * 
	 * @param calendar
	 *            calendar.
	 * @param searchFrom
	 *            timestamp from this we will search the next TimeInterval, when the WorkCalendar available.
	 * @return the next TimeInterval where the given WorkCalendar is available
	 */
	TimeInterval getNextInterval(WorkCalendar calendar, long searchFrom);

	/**
	 * Returns the closest TimeInterval since the timestamp in the past when an interval is present in this WorkCalendar.
	 * 
	 * @param calendar
	 *            calendar.
	 * @param timeStamp
	 *            timestamp
	 * @return the closest TimeInterval since the timestamp in the past when the given WorkCalendar is available.
	 */
	TimeInterval getPreviousInterval(WorkCalendar calendar, long timeStamp);

	/**
	 * Returns the next TimeInterval where the given WorkCalendar is NOT available, starting from a given timestamp
	 * 
	 * @param calendar
	 *            calendar.
	 * @param searchFrom
	 *            timestamp from this we will search the next TimeInterval, when the WorkCalendar is not available.
	 * @return the next TimeInterval where the given WorkCalendar is NOT available
	 */
	TimeInterval getGap(WorkCalendar calendar, long searchFrom);

	/**
	 * Returns the next TimeInterval where the given WorkCalendar is CURRENTLY NOT available, starting from a given timestamp to the end
	 * 
	 * @param calendar
	 *            calendar.
	 * @param start
	 *            timestamp from this we will search the next TimeInterval, when the WorkCalendar is CURRENTLY not available to the end.
	 * @return the next TimeInterval where the given WorkCalendar is CURRENTLY NOT available
	 */
	TimeInterval getNextGap(WorkCalendar calendar, long start);

	/**
	 * Returns the closest TimeInterval since the timestamp in the past when a gap in WorkCalendar is present
	 * 
	 * @param calendar
	 *            calendar.
	 * @param start
	 *            timestamp
	 * @return the closest TimeInterval since the timestamp in the past when a gap in WorkCalendar is present
	 */
	TimeInterval getPreviousGap(WorkCalendar calendar, long start);

	/**
	 * Validates that the policy has successfully been initialized
	 * 
	 * @throws RuntimeException
	 */
	@Override
	public void validate(IPolicyContainer container);
}
