/*
 * Timer task that starts the component container's agents and then marks the state as running. Any
 * Exception or Error during startup is logged, after which the container is stopped and shut down
 * and the KeepAliveMutex is released.
 */
package com.weltavex.core.base.init;

import com.weltavex.bedplate.handler.RSPComponentContainer;
import com.weltavex.core.helper.OS;

import java.util.TimerTask;

import org.apache.log4j.Logger;

public class RSPStartupTask extends TimerTask {

	final private static Logger	logger	= Logger.getLogger(RSPStartupTask.class);

	@Override
	public void run() {

		logger.info("Running RSP startup thread...");
		try {
			// start the Agents / Threads
			RSPComponentContainer.getInstance().run();
			FeatherliteState.setState(FeatherliteState.RUNNING);

			logger.info("Running " + RSPConfig.getApplicationName() + " on " + OS.asString() + ". " + OS.getMemorySummary());
			logger.info("**** RSP finished startup and is ready to use :-) ****");
		} catch (Exception e1) {
			logger.error("Could not boot up RSP due to following exception: ");
			logger.error(e1, e1);
			RSPComponentContainer.getInstance().stop();
			RSPComponentContainer.getInstance().shutdown();
			KeepAliveMutex.getInstance().release();
		} catch (Error e2) {
			logger.error("Could not boot up RSP due to following ERROR: ");
			logger.error(e2, e2);
			RSPComponentContainer.getInstance().stop();
			RSPComponentContainer.getInstance().shutdown();
			KeepAliveMutex.getInstance().release();
		}
	}
}
