/*
 * Backward restrictor for the Start ordering that keeps a running target start. The target can
 * only move earlier: it is lowered by the initialization upper bound and by every placement start
 * it sees. getInterval turns it into a window where a task of the placement's length can begin at
 * the target.
 */
package com.weltavex.core.planning.policy;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;

public class BackwardStartOrderingRestrictor implements OrderingRestrictor {

	/**
	 * Long.MAX_VALUE so the first min with an overlap upper bound replaces it.
	 */
	long targetStartTime = Long.MAX_VALUE;

	@Override
	public String getDirection() {
		return "backward";
	}

	@Override
	public TimeInterval getInitializationInterval(TimeInterval overlap, Task task) {
		targetStartTime = Math.min(overlap.getUpper(), targetStartTime);
		return overlap;
	}

	@Override
	public TimeInterval getInterval(TimeInterval overlap, Task task, PlacementResult result) {
		long start = result.getStart();
		if (targetStartTime > start) {
			targetStartTime = start;
		}

		long duration = result.getEnd() - result.getStart();

		// Example: target 100 and a result from 80 to 90 lower the target to 80, giving upper
		// bound 80 + 10 = 90.
		return new TimeInterval(overlap.getLower(), targetStartTime + duration);
	}

	@Override
	public String getOrdering() {
		return "Start";
	}

	@Override
	public boolean isOrderingSatisfied(PlacementResult result, TimeInterval interval) {
		if (result.getStart() == targetStartTime) {
			return true;
		}

		return false;
	}

	@Override
	public void updateOrderingInterval(PlacementResult result, TimeInterval interval) {
		if (targetStartTime > result.getStart()) {
			targetStartTime = result.getStart();
		}
	}

}
