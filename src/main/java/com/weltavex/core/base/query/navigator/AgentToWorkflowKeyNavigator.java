/*
 * Copies the keys of the agent's workflow map into a new list. It implements RSPNavigator directly
 * instead of extending AbstractNavigator, so the shared logger is not available here.
 */
package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.query.RSPNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigates to the backing Workflows from the agent.
 * 
 * @see AbstractNavigator
 */
public class AgentToWorkflowKeyNavigator implements RSPNavigator<String> {

    private static final long serialVersionUID = 1L;

    @Override
    public List<String> perform() {
	List<String> retVal = new ArrayList<String>();
	retVal.addAll(RSPContainerHelper.getWorkflowMap(true).keySet());
	return retVal;
    }

}
