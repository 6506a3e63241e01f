/*
 * Static helpers on java.util.Calendar values and millisecond longs: they cut a date down to the
 * hour, the day or the previous Monday, count days between two calendars, shift a time by whole
 * days, and split a millisecond duration into units. Overloads that take a Calendar change the
 * caller's instance and return it. Overloads that take a long build a Calendar in the default time
 * zone and return millis. formatDuration and getHoursAsDouble take each unit's count from getDays,
 * getHours, getMinutes and getSeconds. Each count is taken off before the next smaller unit is
 * read, so every field holds only the remainder.
 */
package com.weltavex.core.helper;

import java.util.Calendar;

import com.weltavex.core.helper.ISO8601Duration.TimeDuration;

/** This is the RSPCommander DateTime helper class.
 * 
 */
public class DateTimeHelper {

	/** Clears the time of day and moves the date back to the nearest Monday. */
	static public Calendar clearToMonday(final Calendar date){
		// Both hour fields and AM_PM are cleared so the time of day is dropped in both the 12-hour
		// and the 24-hour form.
		date.clear(Calendar.MILLISECOND);
		date.clear(Calendar.SECOND);
		date.clear(Calendar.MINUTE);
		date.clear(Calendar.HOUR);
		date.clear(Calendar.HOUR_OF_DAY);
		date.clear(Calendar.AM_PM);

		// Steps back one day at a time, so a date that is already a Monday is kept. A Sunday moves
		// back six days.
		while (date.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			date.add(Calendar.DATE, -1);
		}
		return date;
	}

	/** Number of days between start and end; end is shifted forward by one millisecond. */
	static public int getDaysBetween(final Calendar start,final Calendar end){
		// Only checked when assertions are on; otherwise a start after end still runs.
		assert start.before(end);

		// The added millisecond stays on the caller's end calendar, and it makes an equal time of
		// day count as a full day.
		end.add(Calendar.MILLISECOND, 1);
		// A fresh calendar is used so that start is not changed while being walked forward.
		Calendar cur = Calendar.getInstance(end.getTimeZone());
		cur.setTimeInMillis(start.getTimeInMillis());
		int dayDiff = 0;
		// Each year boundary adds the days left in cur's year, then cur's day-of-year in the next
		// year. From Dec 30 of a 365-day year this gives 1 + 364 = 365.
		while (end.get(Calendar.YEAR) > cur.get(Calendar.YEAR)) {
			dayDiff += cur.getActualMaximum(Calendar.DAY_OF_YEAR)
					- cur.get(Calendar.DAY_OF_YEAR);
			cur.add(Calendar.YEAR, 1);
			dayDiff += cur.get(Calendar.DAY_OF_YEAR);
		}
		// The difference can be negative. In the Dec 30 to Jan 2 case it is 2 - 364 = -362, giving
		// 365 - 362 = 3, and cur lands on Jan 2 at start's time of day.
		int diff = end.get(Calendar.DAY_OF_YEAR) - cur.get(Calendar.DAY_OF_YEAR);
		dayDiff += diff;
		cur.add(Calendar.DAY_OF_YEAR, diff);
		// Removes the last day if cur has passed end. Dec 30 10:00 to Jan 2 10:00 gives 3, but to
		// Jan 2 09:00 gives 2.
		if (!cur.before(end)) {
			dayDiff -= 1;
		}
		return dayDiff;
	}

	/**
	 * Calendar.add rolls months and years as needed, and a negative count moves back.
	 */
	static public long addDaysToDate(final int numbOfDays,final long xDate){
		final Calendar cCal = Calendar.getInstance();
		cCal.setTimeInMillis(xDate);
		cCal.add(Calendar.DATE, numbOfDays);
		return cCal.getTimeInMillis();
	}

	static public long clearToHour(final long xDate){
		final Calendar cCal = Calendar.getInstance();
		cCal.setTimeInMillis(xDate);
		cCal.clear(Calendar.MILLISECOND);
		cCal.clear(Calendar.SECOND);
		cCal.clear(Calendar.MINUTE);
		return cCal.getTimeInMillis();
	}

	static public Calendar clearToHour(final Calendar cCal){
		cCal.clear(Calendar.MILLISECOND);
		cCal.clear(Calendar.SECOND);
		cCal.clear(Calendar.MINUTE);
		return cCal;
	}

	static public long clearToDay(final long xDate){
		final Calendar cCal = Calendar.getInstance();
		cCal.setTimeInMillis(xDate);
		cCal.clear(Calendar.MILLISECOND);
		cCal.clear(Calendar.SECOND);
		cCal.clear(Calendar.MINUTE);
		// Hour of day is set to 0 explicitly, while the Calendar overload below also sets it after
		// clearing AM_PM.
		cCal.set(Calendar.HOUR_OF_DAY, 0);
		cCal.clear(Calendar.AM_PM);
		return cCal.getTimeInMillis();
	}

	static public Calendar clearToDay(final Calendar cCal) {
		cCal.clear(Calendar.MILLISECOND);
		cCal.clear(Calendar.SECOND);
		cCal.clear(Calendar.MINUTE);
		cCal.clear(Calendar.AM_PM);
		cCal.set(Calendar.HOUR_OF_DAY, 0);
		return cCal;
	}

	/**
	 * Each flag turns one unit on. A disabled larger unit is not taken off, so its amount rolls
	 * into the next enabled unit: 17 minutes with only minutes on gives "17m".
	 */
	public static String formatDuration(final long xDuration
			                          , boolean bDays
			                          , boolean bHours
			                          , boolean bMinutes
			                          , boolean bSeconds
			                          , boolean bMillis) {
		String sText = "";
		
		// A zero duration prints 0 for every enabled unit, for example "0d 0h 0m 0s" when millis
		// are off.
		if (xDuration == 0) {
			if (bDays) {
				sText += "0d ";
			}
			if (bHours) {
				sText += "0h ";
			}
			if (bMinutes) {
				sText += "0m ";
			}
			if (bSeconds) {
				sText += "0s ";
			}
			if (bMillis) {
				sText += "0ms";
			}
			return sText.trim();
		}
		
		// Example: 4h 26m 13s with days off gives hours 4, then minutes 26 from the remainder,
		// then seconds 13, so "4h 26m 13s". A negative duration gives 0 for every unit, and only
		// the millisecond field, if on, shows the negative value.
		long xTotalDuration = xDuration;
		if (bDays) {
			final long xDays = getDays(xTotalDuration);
			sText += xDays + "d ";
			if (xDays != 0) {
				xTotalDuration -= xDays *  TimeDuration.DAY.duration();
			}
		}
		if (bHours) {
			final long xHours = getHours(xTotalDuration);
			sText += xHours + "h ";
			if (xHours != 0) {
				xTotalDuration -= xHours * TimeDuration.HOUR.duration();
			}
		}
		if (bMinutes) {
			final long xMinutes = getMinutes(xTotalDuration);
			sText += xMinutes + "m ";
			if (xMinutes != 0){
				xTotalDuration -= xMinutes * TimeDuration.MINUTE.duration();
			}
		}
		if (bSeconds) {
			final long xSeconds = getSeconds(xTotalDuration);
			sText += xSeconds + "s ";
			if (xSeconds != 0) {
				xTotalDuration -= xSeconds * TimeDuration.SECOND.duration();
			}
		}
		// The millisecond field prints whatever is left after the enabled larger units.
		if (bMillis) {
			sText += xTotalDuration + "ms";
			xTotalDuration = 0;
		}
		
		// trim removes the trailing space left when millis are off, and also when no unit is on at
		// all.
		return sText.trim();
	}

	public static String formatDurationToDays(final long xMillis) {
		return formatDuration(xMillis, true, true, true, true, false);
	}
	
	/**
	 * Prints sample outputs next to whether each matches an expected string; nothing fails on a
	 * mismatch.
	 */
	public static void main(String[] args) {
		long xMillis = 780000 + (4 * 60 * 1000);
		String sText = formatDurationToDays(xMillis);
		boolean bGood = sText.equals("0d 0h 17m 0s");
		System.out.println("1 : " + sText + ": " + bGood);
		sText = formatDuration(xMillis, true, true, true, true, true);
		bGood = sText.equals("0d 0h 17m 0s 0ms");
		System.out.println("2 : " + sText + ": " + bGood);
		xMillis += 1;
		sText = formatDuration(xMillis, true, true, true, true, true);
		bGood = sText.equals("0d 0h 17m 0s 1ms");
		System.out.println("3 : " + sText + ": " + bGood);
		sText = formatDuration(xMillis, true, true, true, true, false);
		bGood = sText.equals("0d 0h 17m 0s");
		System.out.println("4 : " + sText + ": " + bGood);
		sText = formatDuration(xMillis, true, true, true, false, false);
		bGood = sText.equals("0d 0h 17m");
		System.out.println("5 : " + sText + ": " + bGood);
		sText = formatDuration(xMillis, false, false, true, false, false);
		bGood = sText.equals("17m");
		System.out.println("6 : " + sText + ": " + bGood);

		xMillis = (4 * TimeDuration.HOUR.duration()) + (26 * TimeDuration.MINUTE.duration()) + (13 * TimeDuration.SECOND.duration());
		sText = formatDuration(xMillis, false, true, true, true, false);
		bGood = sText.equals("4h 26m 13s");
		System.out.println("7 : " + sText + ": " + bGood);
		sText = formatDuration(xMillis, true, true, true, true, false);
		bGood = sText.equals("0d 4h 26m 13s");
		System.out.println("8 : " + sText + ": " + bGood);
		
		sText = ISO8601FormatFactory.getInstance().formatDuration(getMillisFromHours(0.25));
		bGood = sText.equals("PT15M0S");
		System.out.println("9 : " + sText + ": " + bGood);
		
		xMillis = (8 * TimeDuration.HOUR.duration()) + (24 * TimeDuration.MINUTE.duration());
		double xDouble = getHoursAsDouble(xMillis);
		sText = Double.toString(xDouble);
		bGood = sText.equals("8.4");
		System.out.println("10 : " + sText + ": " + bGood);
		
		xMillis = (0 * TimeDuration.HOUR.duration()) + (24 * TimeDuration.MINUTE.duration());
		xDouble = getHoursAsDouble(xMillis);
		sText = Double.toString(xDouble);
		bGood = sText.equals("0.4");
		System.out.println("11 : " + sText + ": " + bGood);
		
		xMillis = (1 * TimeDuration.HOUR.duration()) + (55 * TimeDuration.MINUTE.duration());
		xDouble = getHoursAsDouble(xMillis);
		sText = Double.toString(xDouble);
		bGood = sText.equals("1.9166666666666665");
		System.out.println("11 : " + sText + ": " + bGood);
		
		xMillis = TimeDuration.HOUR.duration()/2;
		xDouble = getHoursAsDouble(xMillis);
		System.out.println(xMillis + "ms = " + xDouble + "h");
		
		xMillis = TimeDuration.HOUR.duration();
		xDouble = getHoursAsDouble(xMillis);
		System.out.println(xMillis + "ms = " + xDouble + "h");

		xMillis = TimeDuration.HOUR.duration() + (15 * TimeDuration.MINUTE.duration());
		xDouble = getHoursAsDouble(xMillis);
		System.out.println(xMillis + "ms = " + xDouble + "h");
	}
	
	/**
	 * The guard returns 0 for any value below one unit, negative values included. Otherwise
	 * integer division drops the remainder. This applies to the three methods below as well.
	 */
	public static long getDays(final long xDuration) {
		return xDuration >= TimeDuration.DAY.duration() ? xDuration / TimeDuration.DAY.duration() : 0;
	}

	public static long getHours(final long xDuration) {
		return xDuration >= TimeDuration.HOUR.duration() ? xDuration / TimeDuration.HOUR.duration() : 0;
	}

	public static long getMinutes(final long xDuration) {
		return xDuration >= TimeDuration.MINUTE.duration() ? xDuration / TimeDuration.MINUTE.duration() : 0;
	}

	public static long getSeconds(final long xDuration) {
		return xDuration >= TimeDuration.SECOND.duration() ? xDuration / TimeDuration.SECOND.duration() : 0;
	}
	
	/**
	 * The cast truncates toward zero, so fractional milliseconds are dropped. 0.25 gives a quarter
	 * of an hour.
	 */
	public static  long getMillisFromHours(double xHours) {
		return (long)(xHours * TimeDuration.HOUR.duration());
	}
	
	/**
	 * Whole hours from getHours plus the remaining milliseconds as a fraction of an hour. For 1h
	 * 55m the result is 1 + 55/60 = 1.9166666666666665.
	 */
	public static double getHoursAsDouble(long xDuration) {
		double xMillis = 0L;
		double xMinutes = 0L;
		double xHours = getHours(xDuration);
		if (xHours > 0D) {
			xDuration -= xHours * TimeDuration.HOUR.duration();
		}
		
		// remaining part of the hour as a fraction
		xMinutes = xDuration;
		xMinutes = xMinutes / TimeDuration.HOUR.duration();
		
		return xHours + xMinutes;
	}
}
