/*
 * Returns the workflows of one type from the agent's workflow map as a new list. The type is set
 * only by the constructor, and the no-argument constructor leaves it null for perform().
 */
package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Workflow;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigates to the backing Workflow themself from the agent.
 * 
 * @see AbstractNavigator
 */
public class AgentToWorkflowByTypeNavigator extends
	AbstractNavigator<Workflow> {

    private static final long serialVersionUID = 1L;

    protected String type;

    public AgentToWorkflowByTypeNavigator() {
    }

    public AgentToWorkflowByTypeNavigator(String type) {
	this.type = type;
    }

    @Override
    public List<Workflow> perform() {
	ElementMap<Workflow> wfMap = RSPContainerHelper.getWorkflowMap(true);
	// The copy separates the result from the collection that getByType returned.
	return new ArrayList<Workflow>(wfMap.getByType(type));
    }

}
