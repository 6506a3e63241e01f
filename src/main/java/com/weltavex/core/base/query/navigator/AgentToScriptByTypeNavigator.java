/*
 * Returns the scripts of one type from the agent's script map, copied into a new list. The type
 * can be set only through the constructor, so the no-argument constructor leaves it null for
 * perform().
 */
package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Script;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigates to the backing Scripts themself from the agent.
 * 
 * @see AbstractNavigator
 */
public class AgentToScriptByTypeNavigator extends AbstractNavigator<Script> {

    private static final long serialVersionUID = 1L;
    
    protected String type;
    
    public AgentToScriptByTypeNavigator() {}
    
    public AgentToScriptByTypeNavigator(String type) {
    	this.type = type;
    }


    @Override
    public List<Script> perform() {
	ElementMap<Script> scriptMap = RSPContainerHelper.getScriptMap(true);
	return new ArrayList<Script>(scriptMap.getByType(type));
    }
}
