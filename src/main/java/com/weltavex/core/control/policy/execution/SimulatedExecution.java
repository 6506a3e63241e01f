package com.weltavex.core.control.policy.execution;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.constants.PlanningState;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Simulates execution by sleeping for the duration.
 */
public class SimulatedExecution extends AbstractExecutionPolicy {
	private static final long serialVersionUID = 1L;

	protected Timer timer;

	private boolean beingObserved;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.control.policy.ExecutionPolicy#execute()
	 */
	public void execute() {
		long duration = getSleepDuration();
		// A zero sleep confirms at once, without the execution state, a timer or monitoring.
		if (duration == 0) {
			confirm();
		} else {
			inExecution();
			// The hash code in the thread name tells apart the timers of different policy
			// instances.
			timer = new Timer("SimulatedExecution:" + hashCode());
			timer.schedule(new SleepTimerTask(), duration);
			// Monitoring starts after the timer is scheduled. The result decides whether stop and
			// confirm stop monitoring.
			beingObserved = RSPContainerHelper.getControlHandler(true)
					.monitor(task);
		}
	}

	/**
	 * @return the delay before the task gets confirmed, 0 for tasks without
	 *         duration
	 */
	protected long getSleepDuration() {
		if (task.getDuration() == 0) {
			return 0;
		} else {
			// Time left until the planned end, at least 2 ms. For example, an end 5000 ms ahead
			// gives 5000, and an end already passed gives 2.
			return Math.max(2, task.getEnd() - System.currentTimeMillis());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.control.policy.ExecutionPolicy#reactivate()
	 */
	public void reactivate() {
		execute();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.control.policy.ExecutionPolicy#stop()
	 */
	public void stop() {
		if (timer != null) {
			timer.cancel();
		}
		if (beingObserved) {
			RSPContainerHelper.getControlHandler(true).stopMonitoring(task);
		}
	}

	/**
	 * helper method for changing tasks state to executed.
	 * 
	 * @see com.weltavex.core.control.policy.execution.AbstractExecutionPolicy#confirm()
	 */
	@Override
	protected void confirm() {
		if (beingObserved) {
			RSPContainerHelper.getControlHandler(true).stopMonitoring(task);
		}
		// Also reached from the timer thread itself. Cancelling there is allowed and ends the
		// thread after this run.
		if (timer != null) {
			timer.cancel();
		}
		super.confirm();
	}

	/**
	 * The class SleepTimerTask is used for confirming a task in a timed manner.
	 * Optional stopping of execution is possible before the task is considered
	 * done.
	 */
	public class SleepTimerTask extends TimerTask {
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.TimerTask#run()
		 */
		public void run() {
			// Tasks whose state is declared after WARNING in PlanningState are only logged, not
			// confirmed.
			if (task.getState().compareTo(PlanningState.WARNING) > 0) {
				logger.warn("Task " + task.getLocator() + " is in state "
						+ task.getState() + " and can not be confirmed!");
			} else {
				logger.info("Confirming task " + task.getLocator()
						+ " in scheduler thread");

				confirm();
			}
		}
	}

}
