/*
 * Policy contract that plans a task while walking a ListIterator of workflow elements in a given
 * direction, and unplans it; both return a Workflow.
 */
package com.weltavex.core.planning.policy;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.policy.Policy;

import java.util.ListIterator;

public interface PlanningPolicy extends Policy {
	final static public String POLICY_KEY = "PlanningPolicy";

	Workflow plan(Task task, ListIterator<WorkflowElement> workflowElementIterator, String direction);

	Workflow unplan(Task task);

}
