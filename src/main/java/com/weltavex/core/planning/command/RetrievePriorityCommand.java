package com.weltavex.core.planning.command;

import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.model.PolicyContainer;
import com.weltavex.core.planning.policy.PriorityPolicy;

/**
 * This command returns the priority of a rsp core object.
 */
public class RetrievePriorityCommand extends AbstractCommand {

	private PolicyContainer coreObject;

	/**
	 * Stays 0.0 until doCommand() has run.
	 */
	protected double priority;

	/**
	 * Calculates the priority based on the given rsp core object.
	 */
	@Override
	public void doCommand() {
		// coreObject must be set and must carry a "PriorityPolicy". The command only reads, which
		// is why undo() has nothing to reverse.
		priority = ((PriorityPolicy) coreObject.getPolicyBy("PriorityPolicy"))
						.getPriority (coreObject);
	}

	/**
	 * @see com.weltavex.core.base.command.Command#undo()
	 */
	@Override
	public void undo() {
		// DO NOTHING
	}

	/**
	 * Sets the rsp core object to calculate the priority for.
	 * @param coreObject to set.
	 */
	public void setRSPCoreObject(final PolicyContainer coreObject) {
		this.coreObject = coreObject;
	}

	/**
	 * @return the priority
	 */
	public double getPriority() {
		return priority;
	}

}
