/*
 * Flattens all policies from the policy handler into PolicyRepresentation wrappers, walking each
 * policy type and then each key within that type. Each wrapper carries the type, the key and the
 * policy. That way each policy's place in the two-level structure survives the flattening.
 */
package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.handler.PolicyHandler;
import com.weltavex.core.base.policy.Policy;
import com.weltavex.core.helper.PolicyRepresentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Navigates to the Policies representation (Wrapper type) from the agent.
 * 
 * @see AbstractNavigator
 */
public class AgentToPolicyNavigator extends AbstractNavigator<PolicyRepresentation> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Returns all available Policies as wrapped list.
	 */
	@Override
	public List<PolicyRepresentation> perform() {
		PolicyHandler policyHandler = RSPContainerHelper.getPolicyHandler(true);
		List<PolicyRepresentation> retVal = new ArrayList<PolicyRepresentation>();
		// The output is grouped by type, in the type set's iteration order. For example, type A
		// with keys p1 and p2 plus type B with key q gives three wrappers, with both A wrappers
		// adjacent.
		for (String levelKey : policyHandler.getPolicyTypes()) {
			Map<String, Policy> policiesByLevel = policyHandler.getPoliciesBy(levelKey);
			for (String policyKey : policiesByLevel.keySet()) {
				Policy p = policiesByLevel.get(policyKey);
				retVal.add(new PolicyRepresentation(levelKey, policyKey, p));
			}
		}
		return retVal;
	}

}
