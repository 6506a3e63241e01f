package com.weltavex.core.control.policy.execution;

import com.weltavex.core.i18n.RSPMessages;

/**
 * The class IllegalExecution rejects every attempt to execute or reactivate
 * a task by throwing an exception.
 */
public class IllegalExecution extends AbstractExecutionPolicy {

	private static final long serialVersionUID = 1L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.control.policy.ExecutionPolicy#execute()
	 */
	public void execute() {
		// Every call throws. The task must be set, since its locator and resource id are read for
		// the message.
		throw RSPMessages.newRspMsgEx("Execution is illegal for Task " + 
					task.getLocator().toString() 
					+ " on Resource " + task.getResourceId());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.control.policy.ExecutionPolicy#reactivate()
	 */
	public void reactivate() {
		// Reactivation is rejected the same way. stop does nothing, because execution never
		// starts.
		throw RSPMessages.newRspMsgEx("Execution is illegal for Task " + 
				task.getLocator().toString() 
				+ " on Resource " + task.getResourceId());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.control.policy.ExecutionPolicy#stop()
	 */
	public void stop() {
	}
}
