package com.weltavex.core.helper;

/**
 * Singleton {@link FormatFactory} for ISO 8601 dates and durations. Both formats are
 * thread-safe, so one shared instance of each is handed out.
 */
public class ISO8601FormatFactory implements FormatFactory {

	private static final ISO8601FormatFactory instance = new ISO8601FormatFactory();

	private final RSPDateFormat dateFormat = new ISO8601();

	private final RSPDurationFormat durationFormat = new ISO8601Duration();

	private ISO8601FormatFactory() {
	}

	public static ISO8601FormatFactory getInstance() {
		return instance;
	}

	public RSPDateFormat getDateFormat() {
		return dateFormat;
	}

	@Override
	public RSPDateFormat getXmlDateFormat() {
		return dateFormat;
	}

	public RSPDurationFormat getDurationFormat() {
		return durationFormat;
	}

	@Override
	public RSPDurationFormat getXmlDurationFormat() {
		return durationFormat;
	}

	/**
	 * @return the format for work times, which are durations as well
	 */
	public RSPDurationFormat getWorktimeFormat() {
		return durationFormat;
	}

	/**
	 * @param date
	 *            milliseconds since the epoch
	 * @return the date as ISO 8601 text, for example 2010-05-01T08:00:00.000+01:00
	 */
	public String formatDate(long date) {
		return dateFormat.format(date);
	}

	/**
	 * @param duration
	 *            duration in milliseconds
	 * @return the duration as ISO 8601 text, for example PT15M0S
	 */
	public String formatDuration(long duration) {
		return durationFormat.format(duration);
	}
}
