/*
 * Contract for aligning placements on a shared start, end or center time in one direction; the
 * direction and ordering strings match the names the factory switches on.
 */
package com.weltavex.core.planning.policy;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;

public interface OrderingRestrictor {

	boolean isOrderingSatisfied(PlacementResult result, TimeInterval interval);

	void updateOrderingInterval(PlacementResult result, TimeInterval interval);

	TimeInterval getInterval(TimeInterval overlap, Task task, PlacementResult result);

	String getDirection();

	String getOrdering();

	TimeInterval getInitializationInterval(TimeInterval overlap, Task task);

}
