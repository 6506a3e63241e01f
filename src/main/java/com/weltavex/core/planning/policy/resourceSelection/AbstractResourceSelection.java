/*
 * Base for resource-selection policies that pick one PlacementResult from a list of options for a
 * workflow element. It reports the runtime simple class name as its name and POLICY_KEY as its
 * type, and its validate accepts any carrier.
 */
package com.weltavex.core.planning.policy.resourceSelection;

import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.policy.AbstractPolicy;
import com.weltavex.core.planning.policy.PlacementResult;

import java.util.List;

public abstract class AbstractResourceSelection extends AbstractPolicy
		implements ResourceSelectionPolicy {

	private static final long serialVersionUID = 1L;

	@Override
	public abstract PlacementResult selectPlacementResult(WorkflowElement wfe,
			List<PlacementResult> placementOptions);

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	@Override
	public String getType() {
		return POLICY_KEY;
	}
	
	@Override
	public void validate(IPolicyContainer policyCarrier) {
		// nothing to validate up to now
	}
}
