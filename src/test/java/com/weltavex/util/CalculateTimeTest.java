/*
 * Checks that CalculateTime.calculate turns a formatted past time into the largest whole unit
 * elapsed, and a future time into 刚刚.
 */
package com.weltavex.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class CalculateTimeTest {

	private static String ago(long millis) {
		// The pattern has no seconds, so every input is cut to the minute.
		return CalculateTime.calculate(new SimpleDateFormat("yyyy年MM月dd日  HH:mm").format(new Date(System.currentTimeMillis() - millis)));
	}

	@Test
	public void largestWholeUnitSinceTheGivenTime() {
		long minute = 60 * 1000L;
		long day = 24 * 60 * minute;
		assertEquals("1年前", ago(400 * day));
		assertEquals("1月前", ago(45 * day));
		// 2.5 days gives 2天前, so the count is rounded down.
		assertEquals("2天前", ago(2 * day + 12 * 60 * minute));
		assertEquals("3小时前", ago(210 * minute));
		assertEquals("5分钟前", ago(5 * minute));
		assertEquals("刚刚", ago(-2 * day));
	}
}
