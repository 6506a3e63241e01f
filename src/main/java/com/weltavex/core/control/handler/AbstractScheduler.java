package com.weltavex.core.control.handler;

import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Abstract class for a Scheduler class.
 * Standard implementations uses a timer for the scheduler, however,
 * dynamic reconfiguration requires a separate way of starting the scheduler.
 */
public abstract class AbstractScheduler extends TimerTask {
	
	/**
	 * Subclasses log under this class name. AbstractControlHandler.waitForScheduler polls
	 * isRunning during shutdown, so isRunning must turn false once a run ends.
	 */
	protected static final Logger logger = Logger.getLogger(AbstractScheduler.class);
	
	/**
	 * States whether the scheduler is actually running.
	 * This is useful during shutdown when cancelling the timer does
	 * not terminate the thread. 
	 * @return TRUE if scheduler is running, FALSE otherwise
	 */
	abstract public boolean isRunning();
}
