package com.weltavex.core.control.policy.execution;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Simulates execution, but confirms the task after two times its duration has
 * elapsed.
 */
public class DoubleDurationExecution extends AbstractExecutionPolicy{
	private static final long serialVersionUID = 1L;
	private Timer timer;

	@Override
	public void execute() {
		long end = task.getEnd();
		long duration = task.getDuration();
		// The warning fires at the planned end and the confirmation one duration later. For
		// example, with the end 400 ms ahead and a duration of 1000, the warning comes at 400 and
		// the confirmation at 1400. If the end has passed, the warning comes after 50 ms.
		long warnDelay = Math.max(50, end - System.currentTimeMillis());
		long confirmDelay = Math.max(100, warnDelay + duration);

		// The task is put in execution before either timer is started.
		inExecution();
		timer = new Timer("SimulatedExecution");
		timer.schedule(new ConfirmationTask(), confirmDelay);
		// Both tasks share one timer. confirmDelay is never below warnDelay when the duration is
		// not negative.
		timer.schedule(new WarnTask(), warnDelay);
	}

	/**
	 * @see com.weltavex.core.control.policy.ExecutionPolicy#reactivate()
	 */
	public void reactivate() {
		execute();
	}

	/**
	 * @see com.weltavex.core.control.policy.ExecutionPolicy#stop()
	 */
	public void stop() {
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * The class ConfirmationTask is used for confirming a task in a timed
	 * manner. Optional stopping of execution is possible before the task is
	 * considered done.
	 */
	class ConfirmationTask extends TimerTask {
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.TimerTask#run()
		 */
		public void run() {
			// Cancelling from inside a timer task is allowed. It ends the timer thread after this
			// run.
			if (timer != null) {
				timer.cancel();
			}

			logger.info("confirm task " + task.getLocator() +
					" in scheduler thread");

			confirm();
		}
	}

	/**
	 * The class WarnTask issues a warning once the planned duration of the
	 * task has elapsed.
	 */
	class WarnTask extends TimerTask {
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.TimerTask#run()
		 */
		public void run() {
			warning("planned duration elapsed for task " + task.getId());
		}
	}

}
