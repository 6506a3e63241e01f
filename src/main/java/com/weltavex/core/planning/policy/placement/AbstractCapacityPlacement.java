package com.weltavex.core.planning.policy.placement;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.planning.policy.CalendarPolicy;
import com.weltavex.core.planning.policy.PlacementResult;

/**
 * Abstract base class for capacity based placements. Extend this class and add
 * your placement algorithm as concrete subclass. <br>
 * Note: Placement policies, which subclass this class, have to be configured on
 * {@link Resource} objects, that hold a {@link FloatState} under the key
 * {@linkplain #CAPACITYSTATE_KEY} in their state variable map.
 */

public abstract class AbstractCapacityPlacement extends AbstractPlacement {

	/**
	 * generated serial version UID
	 */
	private static final long serialVersionUID = 3L;

	/** Static string for the capacity state key */
	protected static String CAPACITY = "Capacity";

	/**
	 * The key of the capacity state variable of the resource
	 */
	protected static String CAPACITYSTATE_KEY = CAPACITY;

	/**
	 * The key of the maximum capacity
	 */
	protected static String MAXCAPACITY_KEY = "capacity";

	/**
	 * The key of the minimum capacity
	 */
	protected static String MINCAPACITY_KEY = "minCapacity";

	/**
	 * The key of the quantity objective of the task
	 */
	protected static String QUANTITY_KEY = "quantity";

	/**
	 * The key of the duration objective of the task
	 */
	protected static String DURATION_KEY = "duration";

	/**
	 * The duration evaluated from the task objective
	 */
	protected long duration;

	/**
	 * The quantity evaluated from the task objective
	 */
	protected double quantity;

	/**
	 * Is called by placement policies, in order to evaluate or evaluate and
	 * check task objectives. The default implementation reads {@linkplain #QUANTITY_KEY} and
	 * {@linkplain #DURATION_KEY} into the assisting variables of this policy and performs no
	 * checks.
	 * 
	 * @param task
	 *            to read the objectives from.
	 */
	protected void evaluateObjectives(final Task task) {
		// Both values are kept in fields of this policy. Allocation and place read them
		// afterwards, so this must run for the same task before those steps.
		try {
			quantity = getFloatObjective(task, QUANTITY_KEY);
			duration = getDurationObjective(task, DURATION_KEY);
		} catch (final DataModelException e) {
			final DataModelException e1 = new DataModelException(
					"Error in placement policy $policyName while reading objectives of task $taskId",
					"datamodel.objectivesRead", e);
			e1.addProperty("policyName", getName());
			// A null task is reported as the text "null" so that building the error itself does
			// not fail.
			e1.addProperty("taskId", (task == null) ? "null" : task.getId());
			throw e1;
		}
	}

	/**
	 * Is called by placement policies, in order to evaluate or evaluate and
	 * check the resource capacity bounds. The default
	 * implementation checks that the capacity state, which is stored in the
	 * resource's state variable map with key {@linkplain #CAPACITYSTATE_KEY}, exists.<br>
	 * If the check fails, a RSPException is thrown.
	 * 
	 * @param resource
	 *            to check.
	 */
	protected void evaluateBounds(final Resource resource) {
		// Whatever is stored under the capacity key must be a FloatState; the cast fails
		// otherwise.
		FloatState capacityState = (FloatState) resource.getStateVariableMap().get(
				CAPACITYSTATE_KEY);
		if (capacityState == null) {
			final RSPException e = new RSPException(
					"Element $element with id $id not found on $parent with id $parentId",
					"datamodel.secondaryElementNotFound");
			e.addProperty("element", FloatState.class.getSimpleName());
			e.addProperty("id", CAPACITYSTATE_KEY);
			e.addProperty("parent", Resource.class.getSimpleName());
			e.addProperty("parentId", resource.getId());
			throw e;
		}

	}

	/**
	 * {@inheritDoc} <br>
	 * Location for updating the capacity state variables of this policy.
	 */
	public void updateStateVariables(final Task task, final Resource resource,
			final PlacementResult pr) {
		final FloatState capacityState = getFloatState(resource, CAPACITYSTATE_KEY);
		final long start = task.getStart();
		final long end = task.getEnd();
		final double qty = task.getQuantity();
		final String type = task.getType();

		// Use and Wait add qty at start and remove it at end, so they hold capacity only during
		// the task. Produce adds its quantity at end and Consume changes the state at start. Any
		// other type leaves the state unchanged.
		if (type.equals("Use") || type.equals("Wait")) {
			createAndAddFloatChange(task, start, capacityState, qty);
			createAndAddFloatChange(task, end, capacityState, -qty);
		} else if (type.equals("Produce")) {
			createAndAddFloatChange(task, end, capacityState, qty);
		} else if (type.equals("Consume")) {
			createAndAddFloatChange(task, start, capacityState, qty);
		}
	}

	/**
	 * Assists to forward allocate a capacity state based on the task type, if
	 * the policy implementation allows it. Usually a base location, from where
	 * to forward allocate the time slot, is given and a minimum duration to
	 * allocate.
	 * 
	 * @param task
	 *            the task which needs to be allocated
	 * @param resource
	 *            the resource for the allocation
	 * @param base
	 *            the base of the allocation
	 * @param duration
	 *            the minimum duration
	 * @return a time interval of the allocated slot.
	 */
	protected TimeInterval allocateForwardSlot(final Task task, final Resource resource,
			final TimeInterval base, final long duration) {
		final FloatState capacityState = getFloatState(resource, CAPACITYSTATE_KEY);
		if (capacityState == null) {
			final RSPException e = new RSPException(new StringBuilder(
					"No capacity state variable found at resource ").append(resource.getId())
					.toString(),
					"rsp.state.allocationErrorOnResource");
			e.addProperty("state", CAPACITYSTATE_KEY);
			e.addProperty("resourceId", resource.getId());
			throw e;
		}

		// The field is negated in place, so the quantity put into the PlacementResult is the
		// negated value too.
		if (task.getType().equals("Consume")) {
			// consuming tasks allocate a negative quantity
			quantity = -quantity;
		}

		return capacityState.getForwardInterval(base, duration, quantity);
	}

	/**
	 * Assists to backward allocate a capacity state based on the task type, if
	 * the policy implementation allows it. Usually a base location, from where
	 * to backward allocate the time slot, is given and a minimum duration to
	 * allocate.
	 * 
	 * @param task
	 *            the task which needs to be allocated
	 * @param resource
	 *            the resource for the allocation
	 * @param base
	 *            the base of the allocation
	 * @param duration
	 *            the minimum duration
	 * @return a time interval of the allocated slot.
	 */
	protected TimeInterval allocateBackwardSlot(final Task task, final Resource resource,
			final TimeInterval base, final long duration) {
		final FloatState capacityState = getFloatState(resource, CAPACITYSTATE_KEY);
		if (capacityState == null) {
			final RSPException e = new RSPException(new StringBuilder(
					"No capacity state variable found at resource ").append(resource.getId())
					.toString(),
					"rsp.state.allocationErrorOnResource");
			e.addProperty("state", CAPACITYSTATE_KEY);
			e.addProperty("resourceId", resource.getId());
			throw e;
		}

		if (task.getType().equals("Consume")) {
			// consuming tasks allocate a negative quantity
			quantity = -quantity;
		}

		return capacityState.getBackwardInterval(base, duration, quantity);
	}

	/**
	 * {@inheritDoc}
	 * <br>Additionally the calling {@linkplain #place(Task, Resource, TimeInterval, String, CalendarPolicy, WorkCalendar)} is invoked 
	 * with searchdirection. The horizon is used to allocate a time slot at the capacity state
	 */
	public PlacementResult place(final Task task, final Resource resource,
			final TimeInterval horizon, final CalendarPolicy calendar,
			final WorkCalendar workCalendar) {
		logger.debug(new StringBuilder("try to place task ").append(task.getId()).append(
				" to resource ").append(resource.getId()).toString());
		// The search direction is read from the task's "direction" objective on every call.
		final String direction = getStringObjective(task, "direction");
		return place(task, resource, horizon, direction, calendar, workCalendar);
	}

	/**
	 * {@inheritDoc}
	 * <br>Evaluates the objectives via
	 * {@linkplain #evaluateObjectives(Task)} and bounds via
	 * {@linkplain #evaluateBounds(Resource)} to make sure the bounds and
	 * objectives are in place.
	 */
	public PlacementResult place(final Task task, final Resource resource,
			final TimeInterval horizon, final String searchDirection,
			final CalendarPolicy calendar, final WorkCalendar workCalendar) {
		// Objectives must be read before allocation because allocation uses the quantity and
		// duration fields. Bounds are checked first so that a missing capacity state fails with a
		// clear error.
		evaluateObjectives(task);
		evaluateBounds(resource);

		String direction = searchDirection;
		TimeInterval suitableSlot = null;

		// Try to allocate capacity state according to the horizon and the given
		// direction.
		if (direction.equals("backward")) {
			suitableSlot = allocateBackwardSlot(task, resource, horizon, duration);
		} else {
			suitableSlot = allocateForwardSlot(task, resource, horizon, duration);
		}

		// Unbound waits: just consider a very long duration:
		if (task.getType().equals("Wait")) {
			logger.warn(new StringBuilder("type wait on ").append(resource.getName()).toString());
			// leaving a single millisecond to cope with inclusive method
			// parameters
			duration = Long.MAX_VALUE - 1 - horizon.getLower();
		}

		// Return a failed result if no suitable slot was found
		if (suitableSlot == null) {
			final StringBuffer message = new StringBuffer("Placement failed for ")
					.append(task.getLocator()).append(" in horizon ").append(horizon.toString())
					.append(".");

			// A failed result carries code 2 and the message; a success carries code 0.
			return new DefaultPlacementResult(PlacementResult.FAILURE, message.toString());
		}
		final PlacementResult result = new DefaultPlacementResult(PlacementResult.SUCCESS);
		long start, end;

		// Only exactly "forward" anchors at the slot's lower bound. For slot [100,500] and
		// duration 50, forward gives [100,150] and anything else gives [450,500].
		if (direction.equals("forward")) {
			start = suitableSlot.getLower();
			end = start + duration;
		} else {
			end = suitableSlot.getUpper();
			start = end - duration;
		}

		result.setStart(start);
		result.setEnd(end);
		result.setQuantity(quantity);
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public void validate(final IPolicyContainer container) {
		if (container instanceof Resource) {

			// At configuration time the capacity state must already exist on the resource;
			// evaluateBounds throws otherwise.
			evaluateBounds((Resource) container);

		} else {
			final String message = new StringBuilder(getClass().getSimpleName()).append(
					" con be configured on Resource objects only.").toString();
			final RSPException e = new RSPException(message, "rsp.message");
			e.addProperty("message", message);
			throw e;

		}
	}

}
