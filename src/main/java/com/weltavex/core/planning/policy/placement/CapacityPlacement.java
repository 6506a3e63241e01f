package com.weltavex.core.planning.policy.placement;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.StateValue;
import com.weltavex.core.helper.ISO8601FormatFactory;

/**
 * Use tasks go to the parent placement. Other types shift the capacity state by the quantity,
 * which must then stay within the state's lower and upper bounds.
 */
public class CapacityPlacement extends AbstractCapacityPlacement {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Allocate forward slot.
	 * 
	 * @param task
	 *            the task
	 * @param resource
	 *            the resource
	 * @param horizon
	 *            the horizon
	 * @param impact
	 *            the impact
	 * @return the time interval
	 */
	@Override
	protected TimeInterval allocateForwardSlot(Task task, Resource resource,
			TimeInterval horizon, long impact) {
		String type = task.getType();
		if (type.equals("Use")) {
			return super.allocateForwardSlot(task, resource, horizon, impact);
		}

		// Non-Use tasks need a capacity state. Without one, an error naming the state key and the
		// resource id is thrown.
		FloatState capacityState = getFloatState(resource, CAPACITYSTATE_KEY);
		if (capacityState == null) {
			RSPException e = new RSPException(
					"No capacity state variable found at resource "
							+ resource.getId(),
					"rsp.state.allocationErrorOnResource");
			e.addProperty("state", CAPACITYSTATE_KEY);
			e.addProperty("resourceId", resource.getId());
			throw e;
		}

		// Consume lowers the capacity, so the quantity is negated before the interval search and
		// the bound checks.
		if (type.equals("Consume")) {
			quantity = -quantity;
		}

		double lb = capacityState.getLowerBound().doubleValue();
		double ub = capacityState.getUpperBound().doubleValue();

		// prepare to check the time intervals
		TimeInterval freeInterval = capacityState.getForwardInterval(horizon,
				impact, quantity);

		// The change stays in effect, so a candidate is checked against every value from its upper
		// end onward. On a violation the search restarts at the last violating time. Example:
		// bounds [0,10], quantity 3 and value 8 at time t give 11, so the next search begins at t.
		while (freeInterval != null) {

			// check if time to move
			long infeasibleTime = freeInterval.getUpper();

			// check if the time is feasible
			boolean feasible = true;
			// get value at to lower and the rest of the set
			for (StateValue value : capacityState.getValues().tailSet(
					capacityState.getValueAt(infeasibleTime))) {
				// try to allocate and see if any violation happen
				double valueAfterChange = (Double) value.getValue() + quantity;
				// check fail; the next search starts after the last violation
				if (valueAfterChange < lb || valueAfterChange > ub) {
					infeasibleTime = value.getTime();
					feasible = false;
					logger.info("Violating bound at time "
							+ ISO8601FormatFactory.getInstance().formatDate(
									value.getTime())
							+ " with value after change " + valueAfterChange
							+ " and bounds [" + lb + "," + ub + "]");
				}
			}

			if (feasible) {
				return freeInterval;
			} else {
				freeInterval = capacityState.getForwardInterval(
						new TimeInterval(infeasibleTime, horizon.getUpper()),
						impact, quantity);
			}
		}

		// Reached only after the search finds no interval, so this is null.
		return freeInterval;
	}

	/**
	 * Allocate backward slot.
	 * 
	 * @param task
	 *            the task
	 * @param resource
	 *            the resource
	 * @param horizon
	 *            the horizon
	 * @param impact
	 *            the impact
	 * @return the time interval
	 */
	@Override
	protected TimeInterval allocateBackwardSlot(Task task, Resource resource,
			TimeInterval horizon, long impact) {

		// for usage tasks we can use default implementation
		String type = task.getType();
		if (type.equals("Use")) {
			return super.allocateBackwardSlot(task, resource, horizon, impact);
		}

		FloatState capacityState = getFloatState(resource, CAPACITYSTATE_KEY);
		if (capacityState == null) {
			RSPException e = new RSPException(
					"No capacity state variable found at resource "
							+ resource.getId(),
					"rsp.state.allocationErrorOnResource");
			e.addProperty("state", CAPACITYSTATE_KEY);
			e.addProperty("resourceId", resource.getId());
			throw e;
		}

		if (type.equals("Consume")) {
			quantity = -quantity;
		}

		double lb = capacityState.getLowerBound().doubleValue();
		double ub = capacityState.getUpperBound().doubleValue();

		// prepare to check the time intervals
		TimeInterval freeInterval = capacityState.getBackwardInterval(horizon,
				impact, quantity);

		// if we have a candidate slot check that no bounds are violated after it
		if (freeInterval != null) {
			// get value at to lower and the rest of the set
			for (StateValue value : capacityState.getValues().tailSet(
					capacityState.getValueAt(freeInterval.getUpper()))) {
				// try to allocate and see if any violation happen
				double valueAfterChange = (Double) value.getValue() + quantity;
				// check fail
				if (valueAfterChange < lb || valueAfterChange > ub) {
					// Unlike the forward search, one violation rejects the slot and no other
					// candidate is tried.
					logger.info("Violating bound at time "
							+ ISO8601FormatFactory.getInstance().formatDate(
									value.getTime())
							+ " with value after change " + valueAfterChange
							+ " and bounds [" + lb + "," + ub + "]");
					// the slot is not available
					return null;
				}
			}
		} else {
			return freeInterval;
		}

		return freeInterval;
	}
}
