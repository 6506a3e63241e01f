/*
 * Gives every container the same priority of 0, so no container ranks above another.
 */
package com.weltavex.core.planning.policy.priority;

import com.weltavex.core.base.model.PolicyContainer;

public class NoPriority extends AbstractPriorityPolicy {
	private static final long serialVersionUID = 1L;

	@Override
	public double getPriority(PolicyContainer wfe) {
		return 0d;
	}
}
