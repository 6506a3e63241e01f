package com.weltavex.core.planning.policy.resourceSelection;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.policy.TimeRelation;
import com.weltavex.core.planning.policy.PlacementResult;

import java.util.List;

public class JITResourceSelection extends AbstractResourceSelection {
	private static final long serialVersionUID = 1L;

	/**
	 * Searches for the placement with best fitting to its time relative position (forward=earliest, backward=latest)
	 */
	@Override
	public PlacementResult selectPlacementResult(WorkflowElement wfe,
			List<PlacementResult> placementOptions) {
		if (placementOptions.size() == 0)
			return null;
		PlacementResult placementToFil = null;
		// Requires a "direction" objective on the element that is a StringParameter.
		StringParameter timeRelation = (StringParameter) wfe.getObjectiveBy("direction");
		String direction = timeRelation.getValue();
		if (direction.equals("forward")) {
			long bestStart = Long.MAX_VALUE;
			// Keeps the option with the smallest start. Because the comparison is strict, ties go to
			// the earliest option in the list.
			for (PlacementResult placementResult : placementOptions) {
				long start = placementResult.getStart();
				if (start < bestStart) {
					bestStart = start;
					placementToFil = placementResult;
				}
			}
		} else if (direction.equals("backward")) {
			long bestEnd = 0l;
			// Keeps the option with the largest end, with ties going to the first option in the
			// list. Options ending at 0 or earlier are never chosen.
			for (PlacementResult placementResult : placementOptions) {
				long end = placementResult.getEnd();
				if (end > bestEnd) {
					bestEnd = end;
					placementToFil = placementResult;
				}
			}
		} else if (direction.equals("midpoint")) {
			throw new RSPException(
					"JIT Resource Selection policy with midpoint planning not yet implemented!",
					"datamodel.directionNotSupported", "direction", "midpoint");
		}
		// Null when no option qualifies or the direction is none of the three known values.
		return placementToFil;
	}
	
	/**
	 * Evaluates the preplanned placements.
	 * In JIT selection, only one placement (at the right time) should be contained in the list.
	 */
	@Override
	public PlacementResult evaluatePlacements(WorkflowElement wfe,
			List<PlacementResult> placementOptions) {
		if (placementOptions.isEmpty()) {
			return null;
		}
		
		// Only the last option is checked. It is returned when its start equals the forward
		// earliest time, or its end equals the backward latest time; otherwise the result is null.
		PlacementResult placementToFil = placementOptions.get(placementOptions.size()-1);
		// and now we have to check if it belongs to the right time
		TimeRelation timeRelation = wfe.getTimeRelation();
		StringParameter direction = (StringParameter) wfe.getObjectiveBy("direction");
		String directionVal = direction.getValue();
		if (directionVal.equals("forward")) {
			if (timeRelation.getEarliest(wfe, "forward") == placementToFil.getStart()) {
				return placementToFil;
			}
		} else if (directionVal.equals("backward")) {
			if (timeRelation.getLatest(wfe, "backward") == placementToFil.getEnd()) {
				return placementToFil;
			}
		} else if (directionVal.equals("midpoint")) {
			throw new RSPException(
					"JIT Resource Selection policy with midpoint planning not yet implemented!",
					"datamodel.directionNotSupported", "direction", "midpoint");
		}

		return null;
	}
}
