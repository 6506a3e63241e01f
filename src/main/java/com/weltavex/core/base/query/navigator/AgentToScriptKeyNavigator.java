/*
 * Copies the keys of the agent's script map into a new list.
 */
package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigates the Scripts Keys currently on agent.
 * 
 * @see AbstractNavigator
 */
public class AgentToScriptKeyNavigator extends AbstractNavigator<String> {

    private static final long serialVersionUID = 1L;

    /**
     * The map is held as a raw ElementMap, which is why rawtypes is suppressed; its keys are
     * copied into the list as strings.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public List<String> perform() {
	ElementMap sMap = RSPContainerHelper.getScriptMap(true);
	List<String> retVal = new ArrayList<String>();
	retVal.addAll(sMap.keySet());
	return retVal;
    }

}
