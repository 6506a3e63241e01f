/*
 * Gathers the orders of several types from the agent's order map into one list, type by type in
 * array order.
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
public class AgentToOrderByTypesNavigator extends AbstractNavigator<Order> {

    private static final long serialVersionUID = 1L;

    protected String[] types;

    public AgentToOrderByTypesNavigator() {
    }

    /**
     * The varargs array is stored by reference, not copied.
     */
    public AgentToOrderByTypesNavigator(String... type) {
	this.types = type;
    }

    @Override
    public List<Order> perform() {
		ElementMap<Order> orderMap = RSPContainerHelper.getOrderMap(true);
		List<Order> retVal = new ArrayList<Order>();
		// types must be set first; a null array throws NullPointerException here and an empty
		// array gives an empty list. Results are appended without removing duplicates, so types
		// {"A","A"} return each A order twice.
		for (String type : types) {
			retVal.addAll(orderMap.getByType(type));
		}
		return retVal;
    }

	public String[] getTypes() {
		return types;
	}

	public void setTypes(String[] types) {
		this.types = types;
	}

}
