/*
 * One shared monitor that keeps a calling thread parked in block until another thread calls
 * release; setRunnable rearms the flag so a later block waits again.
 */
package com.weltavex.core.base.init;

import org.apache.log4j.Logger;

public class KeepAliveMutex {

	private static final Logger logger = Logger.getLogger(KeepAliveMutex.class);
	private boolean run = true;

	private static final KeepAliveMutex instance = new KeepAliveMutex();

	public static synchronized KeepAliveMutex getInstance() {
		return instance;
	}

	public synchronized void setRunnable() {
		this.run = true;
	}

	public synchronized void release() {
		this.run = false;
		notify();
	}

	public synchronized void block() throws Exception {
		// The loop re-checks the flag after each wakeup, so a spurious wakeup goes back to
		// waiting.
		while (run) {
			logger.info("Keeping RSP alive...");
			wait();
			logger.info("Notified!");
		}
		logger.info("RSP is exiting.");
	}
}
