package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Navigates to the backing Resources from the agent. 
 * 
 * @see AbstractNavigator
 */
public class AgentToResourceKeyNavigator extends AbstractNavigator<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * Fetch all available ResourceKeys from the current Resources managed 
	 * by the agent.
	 */
	@Override
	public List<String> perform() {
		Set<String> keys = RSPContainerHelper.getResourceMap(true).keySet();
		// A new list, so callers may change it without changing the map's key set.
		return new ArrayList<String>(keys);
	}

}
