package com.weltavex.core.helper;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Duration format for ISO 8601 text such as PT1H, P10D or PT15M0S, with durations held as
 * milliseconds. Days count 24 hours. Formatting leaves out zero days, hours and minutes but always
 * writes the seconds, with a fraction when there are milliseconds; a negative duration gets a
 * leading "-". Parsing also takes seconds without the "T" (P1S, P0S). Instances hold no state and
 * are thread-safe.
 */
public class ISO8601Duration implements RSPDurationFormat {

	/**
	 * The fixed time units, each with its length in milliseconds.
	 */
	public enum TimeDuration {
		DAY(24L * 60 * 60 * 1000), HOUR(60L * 60 * 1000), MINUTE(60L * 1000), SECOND(1000L);

		private final long duration;

		private TimeDuration(long duration) {
			this.duration = duration;
		}

		/**
		 * @return the length of this unit in milliseconds
		 */
		public long duration() {
			return duration;
		}
	}

	// groups: sign, days, hours, minutes, seconds after T, seconds without T
	private static final Pattern PATTERN = Pattern
			.compile("(-)?P(?:(\\d+)D)?(?:T(?=\\d)(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d+)?)S)?|(\\d+(?:\\.\\d+)?)S)?");

	/**
	 * @throws NumberFormatException
	 *             if the text is no ISO 8601 duration in days, hours, minutes and seconds
	 */
	@Override
	public long parse(String duration) {
		Matcher m = PATTERN.matcher(duration);
		if (!m.matches() || (m.group(2) == null && m.group(3) == null && m.group(4) == null
				&& m.group(5) == null && m.group(6) == null)) {
			throw new NumberFormatException("Invalid ISO 8601 duration: " + duration);
		}
		long result = count(m.group(2), TimeDuration.DAY) + count(m.group(3), TimeDuration.HOUR)
				+ count(m.group(4), TimeDuration.MINUTE);
		String seconds = m.group(5) != null ? m.group(5) : m.group(6);
		if (seconds != null) {
			result += new BigDecimal(seconds).movePointRight(3).longValue();
		}
		return m.group(1) != null ? -result : result;
	}

	private static long count(String value, TimeDuration unit) {
		return value == null ? 0 : Long.parseLong(value) * unit.duration();
	}

	@Override
	public String format(long duration) {
		StringBuilder sb = new StringBuilder(duration < 0 ? "-P" : "P");
		// remainders keep the sign of duration, so taking the absolute value of each part avoids
		// negating Long.MIN_VALUE
		long days = Math.abs(duration / TimeDuration.DAY.duration());
		long rest = Math.abs(duration % TimeDuration.DAY.duration());
		if (days > 0) {
			sb.append(days).append('D');
		}
		sb.append('T');
		long hours = rest / TimeDuration.HOUR.duration();
		if (hours > 0) {
			sb.append(hours).append('H');
		}
		long minutes = rest % TimeDuration.HOUR.duration() / TimeDuration.MINUTE.duration();
		if (minutes > 0) {
			sb.append(minutes).append('M');
		}
		long millis = rest % TimeDuration.MINUTE.duration();
		sb.append(millis / 1000);
		if (millis % 1000 != 0) {
			sb.append('.').append(String.format("%03d", millis % 1000));
		}
		return sb.append('S').toString();
	}
}
