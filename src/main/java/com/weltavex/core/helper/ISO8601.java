package com.weltavex.core.helper;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;

/**
 * Date format for ISO 8601 text such as 2010-05-01T08:00:00.000+01:00, with dates held as
 * milliseconds since the epoch. Formatting writes milliseconds and the offset of the default time
 * zone. Parsing accepts the seconds with or without a fraction, an offset or "Z", and a date-time
 * without offset, which is read in the default time zone. Plain integers are taken as
 * milliseconds since the epoch, so "0" is 0. Instances hold no state and are thread-safe.
 */
public class ISO8601 implements RSPDateFormat {

	private static final DateTimeFormatter FORMAT = DateTimeFormatter
			.ofPattern("uuuu-MM-dd'T'HH:mm:ss.SSSXXX");

	/**
	 * @throws NumberFormatException
	 *             if the text is neither an integer nor an ISO 8601 date-time
	 */
	@Override
	public long parse(String date) {
		if (date.matches("-?\\d+")) {
			return Long.parseLong(date);
		}
		try {
			TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parseBest(date,
					OffsetDateTime::from, LocalDateTime::from);
			if (parsed instanceof OffsetDateTime) {
				return ((OffsetDateTime) parsed).toInstant().toEpochMilli();
			}
			return ((LocalDateTime) parsed).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		} catch (DateTimeException | ArithmeticException e) {
			throw new NumberFormatException("Invalid ISO 8601 date: " + date);
		}
	}

	@Override
	public String format(long date) {
		return FORMAT.format(Instant.ofEpochMilli(date).atZone(ZoneId.systemDefault()));
	}
}
