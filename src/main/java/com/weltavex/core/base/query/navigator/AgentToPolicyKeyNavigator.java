package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.policy.Policy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Navigates to the keys used by the backing Policies accurated by type from the agent.
 * 
 * @see AbstractNavigator
 */
public class AgentToPolicyKeyNavigator extends AbstractNavigator<String> {

	private static final long serialVersionUID = 1L;
	
	private final String type;
	
	/**
	 * Sets the type that will be used when searching for the available keys.
	 * 
	 * @param type the type to search for keys
	 */
	public AgentToPolicyKeyNavigator(String type) {
		this.type = type;
	}

	/**
	 * Displays the policies keys of the type, which was set in a sorted list.
	 */
	@Override
	public List<String> perform() {
		// none type equals none answer
		if (type == null) {
			// Returns an empty list rather than null, and the policy handler is never consulted.
			return new ArrayList<String>();
		}
		Map<String, Policy> policiesByLevel = RSPContainerHelper.getPolicyHandler(true).getPoliciesBy(type);
		Set<String> keys = policiesByLevel.keySet();
		List<String> retVal = new ArrayList<String>(keys);
		// Sorts the copied list, never the handler's key set. Strings sort case-sensitively, with
		// uppercase letters before lowercase.
		Collections.sort(retVal);
		return retVal;
	}

}
