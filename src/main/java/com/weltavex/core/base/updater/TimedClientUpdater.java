/*
 * Publishes client updates both on a timer and on demand. If the inherited timer exists, the
 * constructor schedules an UpdateTask at a period read from configuration. publish() waits a
 * bounded time for any running update to finish before calling performUpdate itself.
 */
package com.weltavex.core.base.updater;

import com.weltavex.core.base.init.RSPConfig;

public class TimedClientUpdater extends AbstractClientUpdater {

	public static final String RSP_CLIENT_UPDATER_DURATION = "rsp.clientUpdaterDuration";

	public TimedClientUpdater(final String updaterName) {
		super(updaterName);
		
		final String className = TimedClientUpdater.class.getName();
		// The period is in milliseconds, looked up under this class's name and defaulting to 1000;
		// the first run comes one second after construction.
		final Long duration = RSPConfig.getPropertyLong(className, RSP_CLIENT_UPDATER_DURATION, 1000L);
		
		if (timer != null) {
			updateTask = new UpdateTask();
			timer.schedule(updateTask, 1000, duration.longValue());
		}
	}

	@Override
	public void publish() {
		if (isUpdating()) {
			logger.info("Waiting for update to complete...");
			// Polls at most 20 times at 50 ms each, so the wait lasts about one second, as the
			// warning below states.
			for (int update=0 ; isUpdating() && update<20 ; update++) {
				try {
					Thread.sleep(50);
				}
				catch (final InterruptedException exception) {
					logger.info("Error while waiting for update to finish: "+exception.getLocalizedMessage());
					logger.error(exception, exception);
					// Restores the interrupt flag so callers can still see the interruption after
					// the loop is left early.
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		if (!isUpdating()) {
			logger.info("Publishing updates");
			performUpdate();
		}
		else {
			logger.warn("Not updating as after waiting 1 second, another thread is still updating");
		}
	}
	
}
