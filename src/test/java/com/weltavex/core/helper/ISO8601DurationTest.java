/*
 * Checks that ISO8601Duration formats milliseconds as ISO 8601 durations, parses them back, and
 * rejects malformed text with NumberFormatException.
 */
package com.weltavex.core.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ISO8601DurationTest {

	private final ISO8601Duration format = new ISO8601Duration();

	@Test
	public void formats() {
		assertEquals("PT15M0S", format.format(900000));
		assertEquals("PT0S", format.format(0));
		// 1 day 86400000 + 2 h 7200000 + 3 min 180000 + 4.005 s 4005 = 93784005 ms, negated by the
		// leading minus.
		assertEquals("-P1DT2H3M4.005S", format.format(-93784005L));
	}

	@Test
	public void parses() {
		assertEquals(3600000L, format.parse("PT1H"));
		assertEquals(864000000L, format.parse("P10D"));
		// P1S is accepted without the T that hours need, as the invalid "P1H" shows.
		assertEquals(1000L, format.parse("P1S"));
		assertEquals(0L, format.parse("P0S"));
		assertEquals(-93784005L, format.parse("-P1DT2H3M4.005S"));
	}

	@Test
	public void invalidDurations() {
		// "P1H" lacks T before hours, and "PT1H30" ends in a number without a unit.
		for (String text : new String[] { "P", "PT", "P1H", "15M", "PT1H30" }) {
			try {
				format.parse(text);
				fail(text);
			} catch (NumberFormatException e) {
				// expected
			}
		}
	}
}
