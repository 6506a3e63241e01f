/*
 * Checks that loading the tray icon on a headless JVM only logs one error and then returns. A
 * log4j appender on the class's logger records each event as its level and rendered message. The
 * appender is removed in a finally block, so a failing load does not leave it writing into the
 * list.
 */
package com.weltavex.core.admin.tray;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Assume;
import org.junit.Test;

/**
 * Without a desktop the tray icon is only logged as not supported.
 */
public class RSPSystemTrayIconTest {

	@Test
	public void headlessLogsAndReturns() {
		// The test is skipped rather than failed when a display is present, because the tray would
		// then really be loaded.
		Assume.assumeTrue(GraphicsEnvironment.isHeadless());
		final List<String> messages = new ArrayList<String>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				messages.add(event.getLevel() + " " + event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		Logger logger = Logger.getLogger(RSPSystemTrayIcon.class);
		logger.addAppender(appender);
		try {
			RSPSystemTrayIcon.loadTray();
		} finally {
			logger.removeAppender(appender);
		}
		assertEquals("[ERROR System Tray is not supported!]", messages.toString());
	}
}
