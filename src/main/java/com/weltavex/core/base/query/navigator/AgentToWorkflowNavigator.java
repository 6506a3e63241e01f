package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Workflow;

import java.util.List;

/**
 * Navigates to the backing Workflows themself from the agent.
 * 
 * @see AbstractNavigator
 */
public class AgentToWorkflowNavigator extends AbstractNavigator<Workflow> {

    private static final long serialVersionUID = 1L;

    @Override
    public List<Workflow> perform() {
	// Returns the asList result as it is; this method makes no copy.
	return RSPContainerHelper.getWorkflowMap(true).asList();
    }

}
