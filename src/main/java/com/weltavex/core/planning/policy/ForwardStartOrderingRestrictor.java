/*
 * Forward restrictor for the Start ordering that keeps no state of its own. The target is the
 * lower bound of the caller's interval, which updateOrderingInterval overwrites with a placement's
 * start. Both interval methods return overlap unchanged.
 */
package com.weltavex.core.planning.policy;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;

public class ForwardStartOrderingRestrictor implements OrderingRestrictor {

	@Override
	public String getDirection() {
		return "forward";
	}

	@Override
	public String getOrdering() {
		return "Start";
	}

	@Override
	public boolean isOrderingSatisfied(PlacementResult result, TimeInterval interval) {
		// Holds only while the caller keeps passing the same interval object that
		// updateOrderingInterval changed.
		if (interval.getLower() == result.getStart()) {
			return true;
		}

		return false;
	}

	@Override
	public void updateOrderingInterval(PlacementResult result, TimeInterval interval) {
		interval.setLower(result.getStart());
	}

	@Override
	public TimeInterval getInterval(TimeInterval overlap, Task task, PlacementResult result) {
		return overlap;
	}

	@Override
	public TimeInterval getInitializationInterval(TimeInterval overlap, Task task) {
		return overlap;
	}

}
