/*
 * Backward restrictor for the Center ordering with a running target midpoint that starts at
 * Long.MAX_VALUE and is only lowered. The initialization upper bound lowers it, and so does each
 * placement midpoint in updateOrderingInterval. getInterval reads the target without changing it.
 */
package com.weltavex.core.planning.policy;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;

public class BackwardsCenterOrderingRestrictor implements OrderingRestrictor {

	long targetMidTime = Long.MAX_VALUE;

	@Override
	public String getDirection() {
		return "backward";
	}

	@Override
	public TimeInterval getInitializationInterval(TimeInterval overlap, Task task) {
		targetMidTime = Math.min(overlap.getUpper(), targetMidTime);
		return overlap;
	}

	@Override
	public TimeInterval getInterval(TimeInterval overlap, Task task, PlacementResult result) {
		long duration = result.getEnd() - result.getStart();
		long half = duration / 2;

		// Upper bound is target plus half the duration, so a task of this length whose midpoint
		// lands on the target still fits.
		return new TimeInterval(overlap.getLower(), targetMidTime + half);
	}

	@Override
	public String getOrdering() {
		return "Center";
	}

	@Override
	public boolean isOrderingSatisfied(PlacementResult result, TimeInterval interval) {
		long duration = result.getEnd() - result.getStart();
		long half = duration / 2;

		if (result.getEnd() - half == targetMidTime) {
			return true;
		}

		return false;
	}

	@Override
	public void updateOrderingInterval(PlacementResult result, TimeInterval interval) {
		// Midpoint is end minus half the duration with integer division: start 10 and end 21 give
		// half 5 and midpoint 16.
		long mid = result.getEnd() - (result.getEnd() - result.getStart()) / 2;
		if (mid < targetMidTime) {
			targetMidTime = mid;
		}
	}

}
