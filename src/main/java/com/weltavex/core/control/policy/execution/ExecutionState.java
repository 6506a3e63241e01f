package com.weltavex.core.control.policy.execution;

/**
 * States for tasks in execution. These states are primarily used internally.
 * 
 */
public enum ExecutionState {

	/**
	 * The state BLOCKED indicates planning for the corresponding element was
	 * blocked due to currently active executions.
	 */
	BLOCKED,

	/**
	 * The state EXECUTABLE indicates planning for the corresponding element was
	 * replanned and can be started.
	 */
	EXECUTABLE,

	/**
	 * The state RUNNING indicates the corresponding element is currently under
	 * execution.
	 */
	RUNNING,

	/**
	 * The state EXECUTED indicates the corresponding element has been executed.
	 */
	EXECUTED,

	/**
	 * The state STOPPED indicates the corresponding element has been stopped
	 * during an execution.
	 */
	STOPPED
	
}
