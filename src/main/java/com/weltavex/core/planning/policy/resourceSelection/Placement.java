/*
 * Holds a placement result together with the resource and the placement policy it belongs to. The
 * three fields are final and set once by the constructor, which does no null checks.
 */
package com.weltavex.core.planning.policy.resourceSelection;

import com.weltavex.core.base.model.Resource;
import com.weltavex.core.planning.policy.PlacementPolicy;
import com.weltavex.core.planning.policy.PlacementResult;

public class Placement {
	private final PlacementResult placementResult;
	private final Resource resource;
	private final PlacementPolicy placementPolicy;
	
	public Placement(PlacementResult placementResult, Resource resource, PlacementPolicy placementPolicy) {
		this.placementPolicy = placementPolicy;
		this.placementResult = placementResult;
		this.resource = resource;
	}

	public PlacementPolicy getPlacementPolicy() {
		return placementPolicy;
	}

	public PlacementResult getPlacementResult() {
		return placementResult;
	}
	
	public Resource getResource() {
		return resource;
	}
}
