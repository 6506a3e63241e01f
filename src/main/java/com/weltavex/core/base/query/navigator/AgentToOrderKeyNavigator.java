/*
 * Returns the keys of the agent's order map as a new, modifiable list.
 */
package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigates to the backing Orders from the agent.
 * 
 * @see AbstractNavigator
 */
public class AgentToOrderKeyNavigator extends AbstractNavigator<String> {

    private static final long serialVersionUID = 1L;

    @Override
    public List<String> perform() {
	List<String> retVal = new ArrayList<String>();
	// The key set is copied, so callers can change the list without touching the map; the order
	// follows the key set's iteration order.
	retVal.addAll(RSPContainerHelper.getOrderMap(true).keySet());
	return retVal;
    }

}
