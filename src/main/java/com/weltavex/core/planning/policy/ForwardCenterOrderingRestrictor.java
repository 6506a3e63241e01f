/*
 * Forward restrictor for the Center ordering with a running target midpoint that starts at
 * Long.MIN_VALUE and is only raised. The initialization lower bound raises it, and so does each
 * placement midpoint in updateOrderingInterval. getInterval reads the target without changing it.
 */
package com.weltavex.core.planning.policy;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;

public class ForwardCenterOrderingRestrictor implements OrderingRestrictor {

	long targetMidTime = Long.MIN_VALUE;

	@Override
	public String getDirection() {
		return "forward";
	}

	@Override
	public TimeInterval getInitializationInterval(TimeInterval interval, Task task) {
		targetMidTime = Math.max(interval.getLower(), targetMidTime);
		return interval;
	}

	@Override
	public TimeInterval getInterval(TimeInterval interval, Task task, PlacementResult result) {
		long duration = result.getEnd() - result.getStart();
		long half = duration / 2;

		// Lower bound is target minus half the duration, so the window opens just early enough for
		// the task's midpoint to reach the target.
		return new TimeInterval(targetMidTime - half, interval.getUpper());
	}

	@Override
	public String getOrdering() {
		return "Center";
	}

	@Override
	public boolean isOrderingSatisfied(PlacementResult result, TimeInterval interval) {
		long duration = result.getEnd() - result.getStart();
		long half = duration / 2;

		if (result.getStart() + half == targetMidTime) {
			return true;
		}

		return false;
	}

	@Override
	public void updateOrderingInterval(PlacementResult result, TimeInterval interval) {
		// Midpoint is start plus half the duration with integer division: start 10 and end 21 give
		// 15, where the backward variant gives 16.
		long mid = result.getStart() + (result.getEnd() - result.getStart()) / 2;
		if (mid > targetMidTime) {
			targetMidTime = mid;
		}
	}

}
