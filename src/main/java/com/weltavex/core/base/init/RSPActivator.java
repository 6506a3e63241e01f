/*
 * Plugin activator for the bundle. start runs the superclass start, then
 * RSPLog4jConfigurator.configure, and only then logs. stop runs the superclass stop and then logs.
 * PLUGIN_ID and VERSION are fixed strings.
 */
package com.weltavex.core.base.init;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class RSPActivator extends Plugin {

	private static final Logger logger = Logger.getLogger(RSPActivator.class);

	public static final String PLUGIN_ID = "RSP";
	public static final String VERSION = "3.4.0";

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		RSPLog4jConfigurator.configure();
		logger.debug("started!");
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		logger.debug("stopped!");
	}
}
