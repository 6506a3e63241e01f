/*
 * Contract for picking one placement from a list of options for a workflow element, either by
 * choosing among new options or by checking preplanned ones. POLICY_KEY is the type string that
 * AbstractResourceSelection reports.
 */
package com.weltavex.core.planning.policy.resourceSelection;

import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.policy.Policy;
import com.weltavex.core.planning.policy.PlacementResult;

import java.util.List;

public interface ResourceSelectionPolicy extends Policy {
	public static final String POLICY_KEY = "ResourceSelectionPolicy";
	
	public PlacementResult selectPlacementResult(WorkflowElement wfe, List<PlacementResult> placementOptions);
	public PlacementResult evaluatePlacements(WorkflowElement wfe, List<PlacementResult> placementOptions);
}
