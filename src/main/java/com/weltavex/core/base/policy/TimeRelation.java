/*
 * Policy, with the key constant TimeRelationPolicy, that gives the earliest and latest times as
 * longs and the planning horizon for a workflow element under a given time ordering.
 */
package com.weltavex.core.base.policy;

import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkflowElement;

public interface TimeRelation extends Policy {

	String POLICY_KEY = "TimeRelationPolicy";

	long getLatest(WorkflowElement element, String timeOrdering);

	long getEarliest(WorkflowElement element, String timeOrdering);

	TimeInterval getPlanningHorizon(WorkflowElement element, String timeOrdering);
}
