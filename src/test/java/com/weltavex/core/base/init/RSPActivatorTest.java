/*
 * Starts an embedded OSGi framework found through ServiceLoader, strips the root logger's
 * appenders, then runs the activator's start and stop against the framework's bundle context. It
 * asserts that start records the context's bundle and leaves at least one appender on the root
 * logger. The finally block restores the saved appenders and level and stops the framework even
 * when an assertion fails, so later tests log as before.
 */
package com.weltavex.core.base.init;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The plug-in activator, started by an embedded OSGi framework's bundle context, sets up the
 * RSP logging.
 */
public class RSPActivatorTest {

	@Test
	public void startConfiguresLogging() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
		// The storage directory is cleaned on first init, so no bundles from an earlier run are
		// started.
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		// The first FrameworkFactory on the class path is used; with none, next() throws
		// NoSuchElementException.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();

		// the root logger without appenders, as in a fresh plug-in host; restored afterwards
		Logger root = Logger.getRootLogger();
		List<Appender> appenders = new ArrayList<Appender>();
		for (Object appender : Collections.list(root.getAllAppenders()))
			appenders.add((Appender) appender);
		Level level = root.getLevel();
		root.removeAllAppenders();
		try {
			BundleContext context = framework.getBundleContext();
			RSPActivator activator = new RSPActivator();
			activator.start(context);
			assertSame(context.getBundle(), activator.getBundle());
			assertTrue(root.getAllAppenders().hasMoreElements());
			activator.stop(context);
		} finally {
			root.removeAllAppenders();
			for (Appender appender : appenders)
				root.addAppender(appender);
			root.setLevel(level);
			framework.stop();
			// Waits up to 10000 milliseconds for the stop before the state check below.
			framework.waitForStop(10000);
		}
		assertFalse(framework.getState() == org.osgi.framework.Bundle.ACTIVE);
	}
}
