/*
 * Forward restrictor for the End ordering with a running target end that is only ever raised. The
 * initialization lower bound raises it, and so do placement ends in both getInterval and
 * updateOrderingInterval.
 */
package com.weltavex.core.planning.policy;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;

public class ForwardEndOrderingRestrictor implements OrderingRestrictor {

	/**
	 * Starts at -1 rather than Long.MIN_VALUE; any overlap lower bound of -1 or more replaces it.
	 */
	long targetEndTime = -1;

	@Override
	public String getDirection() {
		return "forward";
	}

	@Override
	public TimeInterval getInterval(TimeInterval overlap, Task task, PlacementResult result) {
		if (targetEndTime < result.getEnd()) {
			targetEndTime = result.getEnd();
		}

		long duration = result.getEnd() - result.getStart();

		// Example: target 50 and a result from 30 to 45 keep the target at 50 and give lower bound
		// 50 - 15 = 35, the earliest start that ends at the target.
		return new TimeInterval(targetEndTime - duration, overlap.getUpper());
	}

	@Override
	public String getOrdering() {
		return "End";
	}

	@Override
	public boolean isOrderingSatisfied(PlacementResult result, TimeInterval interval) {

		if (targetEndTime == result.getEnd()) {
			return true;
		}

		return false;
	}

	@Override
	public void updateOrderingInterval(PlacementResult result, TimeInterval interval) {
		if (result.getEnd() > targetEndTime) {
			targetEndTime = result.getEnd();
		}
	}

	@Override
	public TimeInterval getInitializationInterval(TimeInterval overlap, Task task) {
		targetEndTime = Math.max(overlap.getLower(), targetEndTime);
		return overlap;
	}
}
