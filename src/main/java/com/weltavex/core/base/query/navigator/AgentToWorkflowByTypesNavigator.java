/*
 * Gathers the workflows of several types from the agent's workflow map into one list, following
 * the order of the types array.
 */
package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Workflow;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigates to the backing Workflows themself from the agent.
 * 
 * @see AbstractNavigator
 */
public class AgentToWorkflowByTypesNavigator extends
	AbstractNavigator<Workflow> {

    private static final long serialVersionUID = 1L;

    protected String[] types;

    public AgentToWorkflowByTypesNavigator() {
    }

    public AgentToWorkflowByTypesNavigator(String... type) {
	// The varargs array is kept by reference, not copied.
	this.types = type;
    }

    @Override
    public List<Workflow> perform() {
	ElementMap<Workflow> wfMap = RSPContainerHelper.getWorkflowMap(true);
	List<Workflow> retVal = new ArrayList<Workflow>();
	// types must be set by the constructor or setter first; a null array throws
	// NullPointerException here. Nothing is deduplicated, so a repeated type adds its workflows
	// again.
	for (String type : types) {
		retVal.addAll(wfMap.getByType(type));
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
