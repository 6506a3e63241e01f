package com.weltavex.core.planning.policy.placement;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.stateVariable.BooleanState;
import com.weltavex.core.base.model.stateVariable.BooleanValue;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.FloatValue;
import com.weltavex.core.planning.policy.CalendarPolicy;
import com.weltavex.core.planning.policy.PlacementResult;

/**
 * This Placement policy works on a carrier resource with the state variables
 * Capacity, Position, Velocity and Mode. Tasks of type Use and Setup must
 * carry a destination objective indicating the destination position of the
 * carrier. Only forward planning is supported.
 */
public class CarrierPlacement extends AbstractPlacement {

	private static final long serialVersionUID = 3L;
	private static String CAPACITYSTATE_KEY = "Capacity";
	private static String POSITIONSTATE_KEY = "Position";
	private static String VELOCITYSTATE_KEY = "Velocity";
	private static String MODESTATE_KEY = "Mode";
	private static String DESTINATION_PARAMETER = "destination";
	private static String FLOORVELOCITY_PARAMETER = "speed";
	private static String EMPTYVELOCITY_PARAMETER = "empty_speed";
	private static String LOADVELOCITY_PARAMETER = "load_speed";
	private static String LOADLENGTH_PARAMETER = "loadLength";

	/**
	 * Rebuilt by every place call and read later by allocateSlot and updateStateVariables.
	 * updateStateVariables uses whatever the last place call stored, including initialPosition.
	 */
	private transient ParameterPackage parameters;

	/**
	 * Evaluate objectives.
	 * 
	 * @param task
	 *            the task
	 */
	private void evaluateObjectives(Task task, ParameterPackage parameters) {
		try {
			// read the request objective
			parameters.loadLength = getFloatObjective(task,
					LOADLENGTH_PARAMETER);

			// loadLength is read for every task type, but a destination only for Use and Setup.
			// For Produce and Consume, finalPosition stays 0.0.
			if (task.getType().equals("Use")
					|| task.getType().equals("Setup")) {
				parameters.finalPosition = getFloatObjective(task,
						DESTINATION_PARAMETER);
			}
		} catch (DataModelException e) {
			DataModelException wrapException = new DataModelException(
					"Error in placement policy $policyName while reading objectives of task $taskId",
					"datamodel.objectivesRead", e);
			wrapException.addProperty("policyName", getName());
			wrapException.addProperty("taskId",
					(task == null ? "null" : task.getId()));
			throw wrapException;
		}
	}

	private void evaluateBounds(String taskType, Resource resource,
			ParameterPackage parameters) {
		try {
			// read bounds
			parameters.floorSpeed = getFloatBound(resource,
					FLOORVELOCITY_PARAMETER);
			parameters.emptySpeed = getFloatBound(resource,
					EMPTYVELOCITY_PARAMETER);
			parameters.loadSpeed = getFloatBound(resource,
					LOADVELOCITY_PARAMETER);
		} catch (DataModelException e) {
			DataModelException wrapException = new DataModelException(
					"Error in placement policy $policyName while reading bounds of resource $resourceId",
					"datamodel.boundsRead", e);
			wrapException.addProperty("policyName", getName());
			wrapException.addProperty("resourceId", resource.getId());
			throw wrapException;
		}

		// check that bounds are consistent
		double vMax = Math.max(parameters.floorSpeed, parameters.emptySpeed);
		FloatState velocityState = (FloatState) resource
				.getStateVariableBy(VELOCITYSTATE_KEY);
		// The velocity state must span exactly [-vMax, vMax], compared as doubles. Example: speed
		// 2 and empty_speed 3 require bounds [-3, 3]. load_speed plays no part in this check.
		if (-vMax != velocityState.getLowerBound().doubleValue()
				|| vMax != velocityState.getUpperBound().doubleValue()) {
			DataModelException wrapException = new DataModelException(
					"Error in placement policy $policyName while reading bounds of resource $resourceId",
					"datamodel.boundsRead");
			wrapException.addProperty("policyName", getName());
			wrapException.addProperty("resourceId", resource.getId());
			throw wrapException;
		}
	}

	/**
	 * Update the state variables of the resource for the placed task.
	 * 
	 * @param task
	 *            the task
	 * @param resource
	 *            the resource
	 */
	@Override
	public void updateStateVariables(Task task, Resource resource,
			PlacementResult result) {
		// Relies on the positions and speeds stored by the last place call, so it must follow
		// place for the same task.
		long start = result.getStart();
		long end = result.getEnd();

		// get state variables to update
		FloatState capacity = getFloatState(resource, CAPACITYSTATE_KEY);
		FloatState position = getFloatState(resource, POSITIONSTATE_KEY);
		FloatState velocity = getFloatState(resource, VELOCITYSTATE_KEY);
		BooleanState mode = getBooleanState(resource, MODESTATE_KEY);

		// apply change depending on task type
		if (task.getType().equals("Setup")) {
			// Position jumps to the destination at the end of the move. The velocity rises at the
			// start and drops by the same amount at the end, so its net change is zero.
			createAndAddFloatChange(task, end, position, parameters.finalPosition
					- parameters.initialPosition);
			createAndAddFloatChange(task, start, velocity,
					parameters.emptySpeed);
			createAndAddFloatChange(task, end, velocity, -parameters.emptySpeed);
			createAndAddBooleanChange(task, start, mode, true);
		} else if (task.getType().equals("Use")) {
			createAndAddFloatChange(task, end, position, parameters.finalPosition
					- parameters.initialPosition);
			createAndAddFloatChange(task, start, velocity,
					parameters.floorSpeed);
			createAndAddFloatChange(task, end, velocity, -parameters.floorSpeed);
		} else if (task.getType().equals("Produce")) {
			// apply change to capacity
			createAndAddFloatChange(task, start, capacity, 1.0);
		} else if (task.getType().equals("Consume")) {
			// apply change to capacity and mode
			createAndAddFloatChange(task, end, capacity, -1.0);
			// Consume ends the loaded mode that Setup switched on at its start.
			createAndAddBooleanChange(task, end, mode, false);
		}
	}

	private long calculateDuration(Task task, long startTime,
			FloatState position, ParameterPackage parameters) {
		// Stored as a side effect; updateStateVariables later uses it to compute the position
		// change.
		parameters.initialPosition = ((FloatValue) position.getValueAt(startTime)).getValue();

		// logger debug
		logger.debug("calculate duration for task type " + task.getType());
		logger.debug("initial value is " + parameters.initialPosition);
		logger.debug("target value is " + parameters.finalPosition);

		long duration = 0;
		// The travel duration is |distance / speed| truncated: distance 10 at speed 3 gives 3. A
		// distance of zero is raised to 1. A zero speed turns the division into infinity, which
		// casts to Long.MAX_VALUE.
		if (task.getType().equals("Setup")) {
			// set duration of the empty movement
			duration = (long) Math.abs((parameters.finalPosition - parameters.initialPosition)
					/ parameters.emptySpeed);
			if (duration == 0) {
				// avoid a zero duration
				duration++;
			}
		} else if (task.getType().equals("Use")) {
			// set duration of the movement
			duration = (long) Math.abs((parameters.finalPosition - parameters.initialPosition)
					/ parameters.floorSpeed);
			if (duration == 0) {
				// avoid a zero duration
				duration++;
			}
		} else {
			// set duration of the step
			duration = Double.valueOf(
					Math.abs(parameters.loadLength / parameters.loadSpeed))
					.longValue();
		}

		// Produce and Consume durations are never raised to 1 and may be zero. A 0/0 gives NaN,
		// which becomes 0.
		return duration;
	}
	
	/**
	 * Gets the interval in which we can start task
	 * 
	 * @param task
	 * @param resource
	 * @param impact
	 * @return
	 */
	public TimeInterval allocateSlot(Task task, Resource resource, long impact){
		
		// read state variable
		FloatState capacity = getFloatState(resource, CAPACITYSTATE_KEY);
		FloatState velocity = getFloatState(resource, VELOCITYSTATE_KEY);

		// The searches are chained: each getLatestStart starts from the time the inner one
		// returned. Only Setup also requires the mode to be false.
		if (task.getType().equals("Setup")) {
			// if the task is a setup
			BooleanState mode = (BooleanState) (resource.getStateVariableMap()
					.get(MODESTATE_KEY));

			long start = capacity.getLatestStart(
							velocity.getLatestStart(
									mode.getLatestStart(impact, Boolean.FALSE),
									parameters.emptySpeed),
									1.0);

			// get current mode
			boolean currentMode = ((BooleanValue) mode.getValueAt(start)).getValue();

			// get current velocity and capacity
			FloatValue positionValue = (FloatValue) velocity.getValueAt(start);
			// Despite its name, positionValue holds the velocity state's value.
			FloatValue capacityValue = (FloatValue) capacity.getValueAt(start);

			// A Setup cannot start while the mode is still true at the found time.
			if (currentMode)
				return null;
			// check if here we meet the conditions
			if (positionValue.isEqualPrecision(0.0)
					&& capacityValue.isEqualPrecision(0.0)) {
				// Setup and Produce need zero velocity and zero capacity. The interval is
				// open-ended, and only its lower end is used as the start.
				return new TimeInterval(start, Long.MAX_VALUE);
			}
		}

		if (task.getType().equals("Produce")) {
			// start the task as soon as possible
			long start = capacity.getLatestStart(
							velocity.getLatestStart(impact,
									parameters.emptySpeed),
									1.0);

			// get current velocity and capacity
			FloatValue positionValue = (FloatValue) velocity.getValueAt(start);
			FloatValue capacityValue = (FloatValue) capacity.getValueAt(start);

			if (positionValue.isEqualPrecision(0.0)
					&& capacityValue.isEqualPrecision(0.0)) {
				return new TimeInterval(start, Long.MAX_VALUE);
			}
		}

		if (task.getType().equals("Use")) {
			// find start
			long start = velocity.getLatestStart(impact,
					parameters.floorSpeed);

			// get current velocity and capacity
			FloatValue positionValue = (FloatValue) velocity.getValueAt(start);
			FloatValue capacityValue = (FloatValue) capacity.getValueAt(start);

			// Use and Consume need zero velocity and a capacity of 1.
			if (positionValue.isEqualPrecision(0.0)
					&& capacityValue.isEqualPrecision(1.0)) {
				return new TimeInterval(start, Long.MAX_VALUE);
			}
		}

		if (task.getType().equals("Consume")) {
			// find start
			long start = capacity.getLatestStart(
					velocity.getLatestStart(impact, parameters.emptySpeed),
							-1.0);

			// get current velocity and capacity
			FloatValue positionValue = (FloatValue) velocity.getValueAt(start);
			FloatValue capacityValue = (FloatValue) capacity.getValueAt(start);

			if (positionValue.isEqualPrecision(0.0)
					&& capacityValue.isEqualPrecision(1.0)) {
				return new TimeInterval(start, Long.MAX_VALUE);
			}
		}
		// No type matched, or its conditions failed at the found time.
		return null;
	}
	
	/**
	 * Validate the slot against an horizon, return true if the slot starts
	 * inside the horizon.
	 * 
	 * @param slot
	 * @param horizon
	 * @return
	 */
	protected boolean validate(TimeInterval slot, TimeInterval horizon) {
		// Only the start must lie in the horizon; the end may go past it.
		if(slot == null || !horizon.contains(slot.getLower()))
			return false;
		return true;
	}
	
	/**
	 * Place the task on the given resource searching for the given horizon and
	 * according to the transformation and calendar policy given.
	 * 
	 * @param task
	 * @param resource
	 * @param horizon
	 * @param policy
	 * @param calendar
	 * @return
	 */
	@Override
	public PlacementResult place(Task task, Resource resource,
			TimeInterval horizon, CalendarPolicy policy, WorkCalendar calendar) {
		logger.debug("try to place " + task.getId());

		// The direction comes from the task's "direction" objective.
		return place(task, resource, horizon, this.getStringObjective(task,
				"direction"), policy, calendar);
	}

	/**
	 * Place the given task on the given resource searching for the given
	 * horizon and direction. Backward planning is not supported.
	 * 
	 * @param task
	 * @param resource
	 * @param horizon
	 * @param direction
	 * @param policy
	 * @param calendar
	 * @return
	 */
	@Override
	public PlacementResult place(Task task, Resource resource,
			TimeInterval horizon, String direction, CalendarPolicy policy,
			WorkCalendar calendar) {

		// Objectives and bounds are read before the direction check. Bad data therefore throws
		// even for backward requests.
		parameters = new ParameterPackage();
		// evaluate objective and bounds of the placement
		evaluateObjectives(task, parameters);
		evaluateBounds(task.getType(), resource, parameters);

		// Backward planning yields a failure result with code 2 instead of an exception.
		if (direction.equals("backward")) {
			String message = "Policy "
					+ this.getClass().getSimpleName()
					+ " cannot be used for backward planning.";
			logger.error(message);
			return new DefaultPlacementResult(
					PlacementResult.FAILURE, message);
		}

		// The search starts at the lower end of the horizon.
		long time = horizon.getLower();
		logger.debug("date of task " + task + " is " + time);
		TimeInterval slot = allocateSlot(task, resource, time);

		if(slot == null) {
			String message = "Placement failed for "
				+ task.getLocator() + " in horizon " + horizon.toString() + ".";
			return new DefaultPlacementResult(PlacementResult.FAILURE, message);
		}
		
		FloatState position = (FloatState) (resource.getStateVariableMap().get(
				POSITIONSTATE_KEY));
		// Computed before validation because it also stores initialPosition for
		// updateStateVariables.
		long duration = calculateDuration(task, slot.getLower(), position, parameters);

		if (!validate(slot, horizon)) {
			String message = "Placement failed for " + task.getLocator()
					+ " in horizon " + horizon.toString() + ".";
			return new DefaultPlacementResult(PlacementResult.FAILURE,
					message);

		} else {
			PlacementResult result = new DefaultPlacementResult(
					PlacementResult.SUCCESS);
			long start = slot.getLower();
			result.setStart(start);
			// 0 marks success, and the end is the start plus the computed duration.
			result.setEnd(start + duration);
			return result;
		}
	}

	/**
	 * Indicate that this placement policy can be placed only on Resources.
	 */
	@Override
	public void validate(IPolicyContainer container) {
		if (!(container instanceof Resource)) {
			String message = getClass().getSimpleName()
					+ " con be configured on Resource objects only.";
			RSPException e = new RSPException(message, "rsp.message");
			e.addProperty("message", message);
			throw e;
		}

		// check bounds on resource
		ParameterPackage parameters = new ParameterPackage();
		// Uses a local package so the field used by placement is left untouched.
		for (String type : new String[] { "Consume", "Use", "Produce",
				"Setup" }) {
			evaluateBounds(type, (Resource) container, parameters);
		}
	}

	/**
	 * Unset fields stay 0.0.
	 */
	private class ParameterPackage {
		double initialPosition;
		double finalPosition;
		double emptySpeed;
		double floorSpeed;
		double loadSpeed;
		double loadLength;
	}
}
