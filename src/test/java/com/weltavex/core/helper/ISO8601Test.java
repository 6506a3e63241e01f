/*
 * Checks ISO8601 parsing of dates with and without milliseconds, its round trip through format,
 * plain integers as epoch milliseconds, and NumberFormatException for invalid text.
 */
package com.weltavex.core.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ISO8601Test {

	private final ISO8601 format = new ISO8601();

	@Test
	public void parsesWithAndWithoutMilliseconds() {
		// 2011-12-31T23:00:00Z
		assertEquals(1325372400000L, format.parse("2012-01-01T00:00:00+01:00"));
		// ".250" adds 250 ms to the same instant.
		assertEquals(1325372400250L, format.parse("2012-01-01T00:00:00.250+01:00"));
		assertEquals(1325372400250L, format.parse(format.format(1325372400250L)));
		// Even Long.MAX_VALUE survives the format and parse round trip unchanged.
		assertEquals(Long.MAX_VALUE, format.parse(format.format(Long.MAX_VALUE)));
	}

	@Test
	public void integersAreEpochMillis() {
		assertEquals(0L, format.parse("0"));
		assertEquals(1325372400000L, format.parse("1325372400000"));
	}

	@Test
	public void invalidDates() {
		// A month of 13 and a plain word are both rejected.
		for (String text : new String[] { "2012-13-01T00:00:00+01:00", "tomorrow" }) {
			try {
				format.parse(text);
				fail(text);
			} catch (NumberFormatException e) {
				// expected
			}
		}
	}
}
