package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Resource;

import java.util.List;

/**
 * Navigates to the backing Resources themself from the agent.
 * 
 * @see AbstractNavigator
 */
public class AgentToResourceNavigator extends AbstractNavigator<Resource> {

	private static final long serialVersionUID = 1L;

	/**
	 * Fetch all available Resources managed by the agent.
	 */
	@Override
	public List<Resource> perform() {
		// Returns the asList result as it is; this method makes no copy.
		return RSPContainerHelper.getResourceMap(true).asList();
	}

}
