/*
 * Chooses a placement whose resource has the same location as the resource of the top-level
 * workflow's "hangar" task, comparing the string values of their "location" parameters. When
 * evaluating preplanned placements it instead takes the last one and keeps it only if it starts
 * exactly at the element's earliest forward time.
 */
package com.weltavex.core.planning.policy.resourceSelection;

import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.policy.TimeRelation;
import com.weltavex.core.planning.policy.PlacementResult;

import java.util.List;

public class ResourceSelectionBasedOnLocation extends AbstractResourceSelection {
	private static final long serialVersionUID = 1L;

	@Override
	public PlacementResult selectPlacementResult(WorkflowElement wfe,
			List<PlacementResult> placementOptions) {
		if (placementOptions.size() == 0)
			return null;
		PlacementResult placementOnHangar = null;
		Task hangarTask = (Task) wfe.getTopLevelWorkflow().getElementBy("hangar");
		Resource hangarResource = hangarTask.getResource();
		Parameter locationParamOfHangarResource = hangarResource.getParameterBy("location");
		String hangar = locationParamOfHangarResource.getValueAsString();
		// The loop does not stop at a match, so when several options share the hangar location the
		// last matching one wins. With no match the result is null.
		for (PlacementResult placementResult : placementOptions) {
			Resource resourceOfPlacement = placementResult.getResource();
			Parameter loc = resourceOfPlacement.getParameterBy("location");
			if (loc.getValueAsString().equals(hangar)) {
				placementOnHangar = placementResult;
			}
		}
		
		return placementOnHangar;
	}
	
	@Override
	public PlacementResult evaluatePlacements(WorkflowElement wfe,
			List<PlacementResult> placementOptions) {
		if (placementOptions.isEmpty()) {
			return null;
		}
		
		// Only the last entry is inspected, and earlier entries are ignored.
		PlacementResult plannedPlacementResult = placementOptions.get(placementOptions.size() - 1);
		
		TimeRelation timeRelation = wfe.getTimeRelation();
		// Exact equality: a placement that starts even one unit after the earliest forward time is
		// rejected and null is returned.
		if (timeRelation.getEarliest(wfe, "forward") == plannedPlacementResult.getStart()) {
			return plannedPlacementResult;
		}

		return null;
	}
}
