package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigates the size of the Resources currently in RSP server.
 * 
 * @see AbstractNavigator
 */
public class AgentToResourceSizeNavigator extends AbstractNavigator<Integer> {

	private static final long serialVersionUID = 1L;

	@Override
	public List<Integer> perform() {
		// Counts the map's keys. The result is always a list holding exactly this one number.
		int size = RSPContainerHelper.getResourceMap(true).keySet().size();
		List<Integer> retVal = new ArrayList<Integer>();
		retVal.add(size);
		return retVal;
	}

}
