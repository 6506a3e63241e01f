package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Order;

import java.util.List;

/**
 * Navigates to the backing Orders themself from the agent.
 * 
 * @see AbstractNavigator
 */
public class AgentToOrderNavigator extends AbstractNavigator<Order> {

    private static final long serialVersionUID = 1L;

    @Override
    public List<Order> perform() {
	// Returns the asList result as it is; this method makes no copy.
	return RSPContainerHelper.getOrderMap(true).asList();
    }

}
