/*
 * Collects the tasks of every workflow in the agent's workflow map into one list, taking each
 * workflow's flat task list in turn. Failures are logged and rethrown as an RSPException with key
 * rsp.workflow.toTaskNavigation.
 */
package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigates to the backing Tasks themself from the agent.
 * 
 * @see AbstractNavigator
 */
public class AgentToTaskNavigator extends AbstractNavigator<Task> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * This list is reused across calls: it is cleared at the start of each perform(), and callers
	 * receive a copy of it. A later call therefore does not change a result handed out earlier.
	 */
	private List<Task> tasks = new ArrayList<Task>();

	@Override
	public List<Task> perform() {
		ElementMap<Workflow> workflowMap = null;
		try {
			tasks.clear();
			workflowMap = RSPContainerHelper.getWorkflowMap(true);
			List<Workflow> w = workflowMap.asList();
			for (Workflow x : w) {
				List<Task> t = x.getElementsFlatList();
				tasks.addAll(t);
			}
		} catch (Exception e) {
			logger.error(e, e);
			throw new RSPException("Exception in workflow to task navigation. ", "rsp.workflow.toTaskNavigation", e);
		}
		return new ArrayList<Task>(tasks);
	}

}
