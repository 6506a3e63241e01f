package com.weltavex.core.planning.policy.placement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.weltavex.core.planning.policy.PlacementResult;

public class DefaultPlacementResultTest {

	@Test
	public void startsWithoutQuantityPolicyResourceOrMessage() {
		// placements that never set a quantity hand 0 to updateStateVariables and fixTask;
		// WorkflowPlanning sets policy and resource itself after place()
		PlacementResult result = new DefaultPlacementResult(PlacementResult.SUCCESS);
		assertEquals(0.0, result.getQuantity(), 0.0);
		assertEquals(0L, result.getStart());
		assertEquals(0L, result.getEnd());
		assertNull(result.getPolicy());
		assertNull(result.getResource());
		assertNull(result.getMessage());
	}
}
