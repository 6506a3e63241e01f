package com.weltavex.core.control.policy.execution;

import java.util.Timer;
import java.util.TimerTask;

public class ErrorOnProduceSimulation extends SimulatedExecution {

	private static final long serialVersionUID = 1L;

	private Timer timer;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.control.policy.ExecutionPolicy#execute()
	 */
	@Override
	public void execute() {
		long duration = getSleepDuration();
		// Both branches start a timer, so a "Produce" task always ends in error. Durations of 10
		// ms or less fire after 100 ms.
		if (duration > 10) {
			inExecution();
			timer = new Timer(getClass().getSimpleName());
			timer.schedule(new SleepTimerTask(), duration);
		} else {
			inExecution();
			timer = new Timer(getClass().getSimpleName());
			timer.schedule(new SleepTimerTask(), 100);
		}
	}

	/**
	 * The class SleepTimerTask is used for confirming a task in a timed manner.
	 * Tasks of type "Produce" are set to error instead.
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
			if (!task.getType().equals("Produce")) {
				confirm();
			} else {
				error("stopped by intention");
			}
		}
	}
}
