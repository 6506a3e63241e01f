/*
 * Policy contract that builds a Workflow from an Order and a Script, exposing its key as
 * POLICY_KEY.
 */
package com.weltavex.core.planning.policy;

import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.policy.Policy;

public interface WorkflowCreationPolicy extends Policy {
	final static public String POLICY_KEY = "WorkflowCreationPolicy";

	public Workflow create(Order order, Script script);

}
