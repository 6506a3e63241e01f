package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigates to the backing Resources themself from the agent, which are of
 * the given type T.
 * 
 * @see AbstractNavigator
 */
public class AgentToResourceByTypeNavigator extends AbstractNavigator<Resource> {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null with the no-argument constructor until setType is called; it is passed to
     * getByType unchanged.
     */
    protected String type;

    public AgentToResourceByTypeNavigator() {
    }

    public AgentToResourceByTypeNavigator(String type) {
	super();
	this.type = type;
    }

    @Override
    public List<Resource> perform() {
	ElementMap<Resource> resMap = RSPContainerHelper.getResourceMap(true);
	// A new ArrayList, so the caller may change it without changing the collection getByType
	// returned.
	return new ArrayList<Resource>(resMap.getByType(type));
    }

    public String getType() {
	return type;
    }

    public void setType(String type) {
	this.type = type;
    }

}
