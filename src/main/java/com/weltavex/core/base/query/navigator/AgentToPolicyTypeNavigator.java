package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.handler.PolicyHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Navigates to the backing Policies types from the agent.
 * 
 * @see AbstractNavigator
 */
public class AgentToPolicyTypeNavigator extends AbstractNavigator<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns all available Policies types as a sorted list.
	 */
	@Override
	public List<String> perform() {
		PolicyHandler policyHandler = RSPContainerHelper.getPolicyHandler(true);
		Set<String> levels = policyHandler.getPolicyTypes();
		// Copied before sorting, so the handler's set is left untouched. Strings sort in natural,
		// case-sensitive order.
		List<String> retVal = new ArrayList<String>(levels);
		Collections.sort(retVal);
		return retVal;
	}

}
