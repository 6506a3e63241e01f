/*
 * Takes the first option in list order, both when selecting a new placement and when evaluating
 * preplanned ones, and returns null for an empty list.
 */
package com.weltavex.core.planning.policy.resourceSelection;

import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.planning.policy.PlacementResult;

import java.util.List;

public class FirstMatchResourceSelection extends AbstractResourceSelection {
	private static final long serialVersionUID = 1L;

	@Override
	public PlacementResult selectPlacementResult(WorkflowElement wfe,
			List<PlacementResult> placementOptions) {
		if (placementOptions.size() == 0)
			return null;
		return placementOptions.get(0);
	}
	
	/**
	 * Same logic as selectPlacementResult, so a preplanned list is accepted by its first entry
	 * without any time check.
	 */
	@Override
	public PlacementResult evaluatePlacements(WorkflowElement wfe,
			List<PlacementResult> placementOptions) {
		if (placementOptions.size() == 0)
			return null;
		return placementOptions.get(0);
	}
}
