package com.weltavex.core.control.policy.execution;

import java.util.Timer;
import java.util.TimerTask;

public class ErrorOnConsumeSimulation extends SimulatedExecution {

	private static final long serialVersionUID = 1L;

	private Timer timer;

	@Override
	public void execute() {
		long duration = getSleepDuration();
		// Durations of 10 ms or less are confirmed at once, so on that path even a "Consume" task
		// is never set to error.
		if (duration > 10) {
			inExecution();
			timer = new Timer("SimulatedExecution");
			timer.schedule(new SleepTimerTask(), duration);
		} else {
			confirm();
		}
	}

	/**
	 * The class SleepTimerTask is used for confirming a task in a timed manner.
	 * Tasks of type "Consume" are set to error instead.
	 */
	private class SleepTimerTask extends TimerTask {
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.TimerTask#run()
		 */
		public void run() {
			if (timer != null) {
				timer.cancel();
			}

			// Exact, case-sensitive match. A null type throws here.
			if (!task.getType().equals("Consume")) {
				confirm();
			} else {
				error("stopped by intention");
			}
		}
	}

}
