/*
 * Policy contract that computes a double priority from a PolicyContainer.
 */
package com.weltavex.core.planning.policy;

import com.weltavex.core.base.model.PolicyContainer;
import com.weltavex.core.base.policy.Policy;

public interface PriorityPolicy extends Policy {
	final static public String POLICY_KEY = "PriorityPolicy";

	double getPriority(PolicyContainer policyContainer);
}
