/*
 * Returns the orders of a single type from the agent's order map as a fresh list. The type comes
 * from the constructor or the setter and should be set before perform() runs. The no-argument
 * constructor leaves it null, and the map's getByType decides what a null type returns.
 */
package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigates to the backing Orders themself from the agent.
 * 
 * @see AbstractNavigator
 */
public class AgentToOrderByTypeNavigator extends AbstractNavigator<Order> {

    private static final long serialVersionUID = 1L;

    protected String type;

    public AgentToOrderByTypeNavigator() {
    }

    public AgentToOrderByTypeNavigator(String type) {
	this.type = type;
    }

    @Override
    public List<Order> perform() {
	ElementMap<Order> orderMap = RSPContainerHelper.getOrderMap(true);
	// Copying into a new ArrayList means callers can change the result without changing the
	// collection that getByType returned.
	return new ArrayList<Order>(orderMap.getByType(type));
    }

    public String getType() {
	return type;
    }

    public void setType(String type) {
	this.type = type;
    }

}
