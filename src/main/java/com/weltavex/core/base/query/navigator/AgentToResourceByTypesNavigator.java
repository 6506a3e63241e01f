package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;

import java.util.LinkedList;
import java.util.List;

/**
 * Navigates to the backing Resources themself from the agent, which are of one
 * of the given type in the arguments T.
 * 
 * @see AbstractNavigator
 */
public class AgentToResourceByTypesNavigator extends
	AbstractNavigator<Resource> {

    private static final long serialVersionUID = 1L;

    protected String[] types;

    public AgentToResourceByTypesNavigator() {
    }

    public AgentToResourceByTypesNavigator(String... type) {
	this.types = type;
    }

    @Override
    public List<Resource> perform() {
	ElementMap<Resource> resMap = RSPContainerHelper.getResourceMap(true);
	// A LinkedList here, while the other by-types navigators collect into an ArrayList.
	List<Resource> retVal = new LinkedList<Resource>();

	// types must be set first, since a null array throws NullPointerException here. A repeated
	// type adds its resources again.
	for (String type : types) {
	    retVal.addAll(resMap.getByType(type));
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
