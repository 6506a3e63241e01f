/*
 * Simulates execution that confirms after half the task duration, at least 2 ms; a duration of 500
 * waits 250.
 */
package com.weltavex.core.control.policy.execution;

public class HalfDurationExecution extends SimulatedExecution {
	
	private static final long serialVersionUID = 1L;

	/**
	 * @see com.weltavex.core.control.policy.execution.SimulatedExecution#getSleepDuration()
	 */
	@Override
	public long getSleepDuration() {
		return Math.max(2,task.getDuration()/2);
	}
}
