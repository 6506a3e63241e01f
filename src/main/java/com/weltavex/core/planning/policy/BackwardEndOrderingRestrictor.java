/*
 * Backward restrictor for the End ordering that keeps no state of its own: the target is the upper
 * bound of the interval the caller passes in, and both interval methods hand overlap back
 * unchanged.
 */
package com.weltavex.core.planning.policy;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;

public class BackwardEndOrderingRestrictor implements OrderingRestrictor {

	@Override
	public String getDirection() {
		return "backward";
	}

	@Override
	public String getOrdering() {
		return "End";
	}

	@Override
	public boolean isOrderingSatisfied(PlacementResult result, TimeInterval interval) {
		if (interval.getUpper() == result.getEnd()) {
			return true;
		}

		return false;
	}

	@Override
	public void updateOrderingInterval(PlacementResult result, TimeInterval interval) {
		// Writes into the caller's interval, so later isOrderingSatisfied calls with that same
		// object need an end equal to this one.
		interval.setUpper(result.getEnd());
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
