package com.weltavex.core.planning.policy.placement;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.stateVariable.BooleanState;
import com.weltavex.core.base.model.stateVariable.BooleanValue;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.FloatValue;
import com.weltavex.core.base.query.navigator.ResourceToTaskNavigator;
import com.weltavex.core.planning.policy.CalendarPolicy;
import com.weltavex.core.planning.policy.PlacementResult;

import java.util.List;

/**
 * Placement policy for a transport resource that is modelled by three state variables: Mode
 * (boolean), Capacity (float) and Velocity (float). It supports forward planning only and handles
 * Produce, Consume, Use and Wait tasks. Results use SUCCESS for a valid placement and FAILURE for a
 * failed one. The quantity and the parameter package are instance fields, so each place() call
 * must be followed by updateStateVariables() for the same task before another place() call on this
 * instance.
 */
public class ConveyorPlacement extends AbstractPlacement {

	private static final long serialVersionUID = 3L;

	/** Name of the Mode state variable. */
	private static String MODESTATE_KEY = "Mode";

	/** Name of the resource condition used by a resource to show capacity. */
	private static String CAPACITYSTATE_KEY = "Capacity";

	/** Name of the Velocity state variable. */
	private static String	VELOCITYSTATE_KEY	= "Velocity";

	/** Name of the objective parameter storing the quantity */
	protected static String QUANTITY_KEY = "quantity";

	/** Name of the bound parameter storing the speed */
	private static String SPEED_PARAMETER = "speed";

	/** Name of the bound parameter storing the length */
	private static String LENGTH_PARAMETER = "length";

	/** Name of the objective parameter storing the duration */
	private static String DURATION_PARAMETER = "duration";

	/** Name of the objective parameter storing the load length */
	private static String LOADLENGTH_PARAMETER = "loadLength";

	// variables
	/** The quantity to process */
	protected Double quantity;

	/** parameter package of this placement policy */
	private transient ParameterPackage parameters;

	/** Package to wrap parameters */
	private class ParameterPackage {
		/**
		 * passiveTime is an absolute time and timeToGo is a duration. Both, with reachableDistance
		 * and effectiveLength, are written only by placeUse and are read back by
		 * updateStateVariablesForUse.
		 */
		long passiveTime;
		long timeToGo;
		Double reachableDistance;
		Double effectiveLength;
		Double speed;
		Double length;
		Double loadLength;
		long waitDuration;
	}

	/**
	 * The quantity goes into the instance field, not the package. The Wait duration is read only
	 * for Wait tasks, so for other types waitDuration stays 0.
	 */
	public void evaluateObjectives(Task task, ParameterPackage pp) {
		try {
			quantity = getFloatObjective(task, QUANTITY_KEY);
			pp.loadLength = getFloatObjective(task, LOADLENGTH_PARAMETER);
			if (task.getType().equals("Wait"))
				pp.waitDuration = getDurationObjective(task, DURATION_PARAMETER);
		} catch (DataModelException e) {
			// The $policyName and $taskId placeholders are filled from the properties added below,
			// and the original exception is kept as the cause.
			DataModelException ex = new DataModelException("Error in placement policy $policyName while reading objectives of task $taskId",
			                                               "datamodel.objectivesRead",
			                                               e);
			ex.addProperty("policyName", getName());
			ex.addProperty("taskId", task == null ? "null" : task.getId());
			throw ex;
		}
	}

	/**
	 * Speed and length are bounds of the resource. A missing or unreadable bound is rethrown as a
	 * DataModelException that carries the resource id.
	 */
	public void evaluateBounds(Resource resource, ParameterPackage pp) {
		try {
			pp.speed = getFloatBound(resource, SPEED_PARAMETER);
			pp.length = getFloatBound(resource, LENGTH_PARAMETER);
		} catch (DataModelException e) {
			DataModelException ex = new DataModelException("Error in placement policy $policyName while reading bounds of resource $resourceId",
			                                               "datamodel.boundsRead",
			                                               e);
			ex.addProperty("policyName", getName());
			ex.addProperty("resourceId", resource.getId());
			throw ex;
		}
	}

	@Override
	public PlacementResult place(Task task, Resource resource, TimeInterval interval, CalendarPolicy calendarPolicy, WorkCalendar calendar) {
		// The direction comes from the task's "direction" objective.
		return place(task, resource, interval, getStringObjective(task, "direction"), calendarPolicy, calendar);
	}
	/**
	 * Forwards the placement to place* functions according to task's type. <br>
	 * <b>Note</b>: Wait has to be dealt separately.
	 * @see AbstractPlacement#place(Task, Resource,
	 *      TimeInterval,CalendarPolicy, WorkCalendar)
	 */
	@Override
	public PlacementResult place(Task task, Resource resource, TimeInterval interval, String direction,CalendarPolicy calendarPolicy, WorkCalendar calendar) {

		// Only "backward" is rejected, and it returns status FAILURE. Any other value is planned
		// forward. A null direction throws NullPointerException here.
		if (direction.equals("backward")) {
			String errorMsg = new StringBuilder("Policy ").append(this.getClass().getSimpleName()).append(" cannot be used for backward planning.").toString();
			logger.error(errorMsg);
			return new DefaultPlacementResult(PlacementResult.FAILURE, errorMsg);
		}

		if (logger.isDebugEnabled()) {
			logger.info(new StringBuilder("try to place ").append(task.getId())
				                                          .append(" of order ")
				                                          .append(task.getTopLevelWorkflow().getId())
				                                          .append(" to resource ")
				                                          .append(resource.getId()).toString());
		}

		// A fresh package is created on every call, so values from an earlier placement never leak
		// into this one. The update methods read from this package afterwards.
		this.parameters = new ParameterPackage();

		// If either evaluation throws, the DataModelException leaves this method and no placement
		// result is returned.
		evaluateBounds(resource, parameters);
		evaluateObjectives(task, parameters);

		// Task types are matched by exact, case-sensitive string. Any other type returns status FAILURE.
		if (task.getType().equals("Produce"))
			return placeProduce(task, resource, interval);
		else if (task.getType().equals("Consume"))
			return placeConsume(task, resource, interval);
		else if (task.getType().equals("Use"))
			return placeUse(task, resource, interval);
		else if (task.getType().equals("Wait"))
			return placeWait(task, resource, interval);
		else
			// other types are not supported
			return new DefaultPlacementResult(PlacementResult.FAILURE);

	}

	/**
	 * Updates state variables according to task's type.<br>
	 * <b> Note </b>: Wait has to be dealt separately.
	 *
	 * @see AbstractPlacement#updateStateVariables(Task, Resource,
	 *      PlacementResult)
	 */
	@Override
	public void updateStateVariables(Task task, Resource resource, PlacementResult pResult) {
		// Unknown task types produce no state changes.
		if (task.getType().equals("Produce"))
			updateStateVariablesForProduce(task, resource, pResult);
		else if (task.getType().equals("Consume"))
			updateStateVariablesForConsume(task, resource, pResult);
		else if (task.getType().equals("Use"))
			updateStateVariablesForUse(task, resource, pResult);
		else if (task.getType().equals("Wait"))
			updateStateVariablesForWait(task, resource, pResult);
	}

	/**
	 * Updates the state variables for task type Produce: capacity, mode and
	 * velocity.
	 *
	 * @param task
	 *            The task which is to place.
	 *
	 * @param resource
	 *            Resource is to be placed to.
	 *
	 * @param placementResult
	 *            result status and values of placement.
	 *
	 */
	private void updateStateVariablesForProduce(Task task,
	                                            Resource resource,
	                                            PlacementResult placementResult)
	{
		long waeStart = placementResult.getStart();
		long waeEnd = placementResult.getEnd();
		double qty = placementResult.getQuantity();
		BooleanState mode = getBooleanState(resource, MODESTATE_KEY);
		FloatState capacity = getFloatState(resource, CAPACITYSTATE_KEY);
		// Mode is true for the whole placed span and set back to false at its end.
		createAndAddBooleanChange(task, waeStart, mode, true);
		createAndAddBooleanChange(task, waeEnd, mode, false);
		// A produce adds its quantity to Capacity at the start. A consume removes it at the end.
		createAndAddFloatChange(task, waeStart, capacity, qty);

		FloatState velocity = (FloatState) resource.getStateVariableMap().get(VELOCITYSTATE_KEY);

		// get current velocity
		FloatValue velocityValue = (FloatValue) velocity.getValueAt(waeStart + 1);
		logger.debug(new StringBuilder("current speed is ").append(velocityValue.getValueAsString()).toString());
		logger.debug(new StringBuilder("target speed is ").append(this.parameters.speed).toString());
		// Velocity is raised only if the transport is parked. The +speed at start and -speed at
		// end bring it back to its prior level after the end.
		if (velocityValue.isEqualPrecision(0.0))
		{
			// only if the transport is parked
			createAndAddFloatChange(task, waeStart, velocity, this.parameters.speed);
			createAndAddFloatChange(task, waeEnd, velocity, -this.parameters.speed);
		}
	}

	/**
	 * Updates the state variables for task type Wait: mode.
	 *
	 * @param task
	 *            The task which is to place.
	 *
	 * @param resource
	 *            Resource is to be placed to.
	 *
	 * @param placementResult
	 *            result status and values of placement.
	 */
	private void updateStateVariablesForWait(Task task,
	                                         Resource resource,
	                                         PlacementResult placementResult) {

		// get exact start and end
		long waeStart = placementResult.getStart();
		long waeEnd = placementResult.getEnd();

		// Wait changes only Mode. Capacity and Velocity are left untouched.
		BooleanState mode = (BooleanState) resource.getStateVariableMap().get(MODESTATE_KEY);

		createAndAddBooleanChange(task, waeStart, mode, true);
		createAndAddBooleanChange(task, waeEnd, mode, false);

	}

	/**
	 * Update the state variables for task type Consume.
	 *
	 * @param task
	 *            The task which is to place.
	 *
	 * @param resource
	 *            Resource is to be placed to.
	 *
	 * @param placementResult
	 *            result status and values of placement.
	 */
	private void updateStateVariablesForConsume(Task task, Resource resource, PlacementResult placementResult) {

		// get exact start and end
		long waeStart = placementResult.getStart();
		long waeEnd = placementResult.getEnd();

		double qty = placementResult.getQuantity();

		FloatState capacity = (FloatState) resource.getStateVariableMap().get(CAPACITYSTATE_KEY);
		createAndAddFloatChange(task, waeEnd, capacity, -qty);

		FloatState velocity = (FloatState) resource.getStateVariableMap().get(VELOCITYSTATE_KEY);

		// get current velocity
		FloatValue velocityValue = (FloatValue) velocity.getValueAt(waeStart + 1);

		if (velocityValue.isEqualPrecision(0.0))
		{
			// only if the transport is parked
			createAndAddFloatChange(task, waeStart, velocity, this.parameters.speed);
			createAndAddFloatChange(task, waeEnd, velocity, -this.parameters.speed);
		}

	}

	/**
	 * Update the state variables for task type use
	 *
	 * @param task
	 *            The task which is to place.
	 *
	 * @param resource
	 *            Resource is to be placed to.
	 *
	 * @param placementResult
	 *            result status and values of placement.
	 */
	private void updateStateVariablesForUse(Task task, Resource resource, PlacementResult placementResult) {
		long waeStart = placementResult.getStart();
		long waeEnd = placementResult.getEnd();

		FloatState velocity = (FloatState) resource.getStateVariableMap().get(VELOCITYSTATE_KEY);

		// get current velocity
		FloatValue velocityValue = (FloatValue) velocity.getValueAt(waeStart + 1);
		if (task.getType().equals("Use")) {
			if (velocityValue.isEqualPrecision(0.0))
			{
				createAndAddFloatChange(task, waeStart, velocity, this.parameters.speed);
				createAndAddFloatChange(task, waeEnd, velocity, -this.parameters.speed);
			}
			else if (parameters.reachableDistance != null && parameters.reachableDistance < this.parameters.effectiveLength) {
				createAndAddFloatChange(task, parameters.passiveTime, velocity, parameters.speed);
				createAndAddFloatChange(task, parameters.passiveTime + parameters.timeToGo, velocity, -parameters.speed);
			}
		}
	}

	/**
	 * Place a <b>consume task</b> to the resource within a time interval
	 *
	 * @param consume
	 *            Task to be placed.
	 *
	 * @param resource
	 *            Resource considered (the broker).
	 *
	 * @param interval
	 *            Input/Output parameter: The time interval during which this
	 *            consume task should be placed. After placement, the start date
	 *            of interval lq corresponds to the date the task requirement
	 *            state is created.
	 *
	 * @return PlacementResult with status
	 */
	private PlacementResult placeConsume(Task consume, Resource resource, TimeInterval interval) {
		long date, start = 0;
		long lq = interval.getLower();

		BooleanState mode = (BooleanState) resource.getStateVariableMap().get(MODESTATE_KEY);
		FloatState capacity = (FloatState) resource.getStateVariableMap().get(CAPACITYSTATE_KEY);
		FloatState velocity = (FloatState) resource.getStateVariableMap().get(VELOCITYSTATE_KEY);

		// get latest start from capacity, as we are using the notion of lastest support
		lq=mode.getLatestStart(lq, false);
		// The lower bound is first moved by Mode and then by Capacity. Consume passes -1.0 here,
		// while produce passes 1.0.
		date = capacity.getLatestStart(lq, - 1.0);

		// check current status in order to find the latest start
		interval.setLower(date);

		boolean currentMode = ((BooleanValue) mode.getValueAt(date + 1)).getValue();
		double currentCapacity = (double) ((FloatValue) capacity.getValueAt(date + 1)).getValue();
		double currentVelocity = (double) ((FloatValue) velocity.getValueAt(date + 1)).getValue();
		logger.debug(new StringBuilder("Check Mode at ").append(date).append(" results ").append(currentMode).toString());
		logger.debug(new StringBuilder("Check Velocity at ").append(date).append(" results ").append(currentVelocity).toString());
		logger.debug(new StringBuilder("Check Capacity at ").append(date).append(" results ").append(currentCapacity).toString());

		List iter = mode.getValueTail(date);
		List iter1 = velocity.getValueTail(date);
		List iter2 = capacity.getValueTail(date);
		int consumed = iter.size();
		int velocityConsumes = iter1.size();
		int capacityConsumes = iter2.size();
		logger.debug(new StringBuilder("Mode tail size at ").append(date).append(" is ").append(consumed).toString());
		logger.debug(new StringBuilder("Velocity tail size at ").append(date).append(" is ").append(velocityConsumes).toString());
		logger.debug(new StringBuilder("Capacity tail size at ").append(date).append(" is ").append(capacityConsumes).toString());
		// Test if transport is IDLE.
		// there should be no change on all state variables after date
		boolean active;
		// "active" here means no state variable has any change after date, i.e. nothing later is
		// scheduled on this transport.
		active = (consumed == 0) && (velocityConsumes == 0) && (capacityConsumes == 0);
		logger.debug(new StringBuilder("Transport is active = ").append(active).toString());
		// If Mode is true after date and nothing follows, the placement fails with status FAILURE.
		if (currentMode && active) {
			// transport is at a resource
			return new DefaultPlacementResult(PlacementResult.FAILURE);
		}
		else {
			// The load time is the load length over speed, taken as an absolute value and
			// truncated. For example, 12.5 / 4 = 3.125 gives 3. A speed of 0 gives an infinite or
			// NaN quotient, which longValue turns into Long.MAX_VALUE or 0.
			long duration = Double.valueOf(Math.abs(parameters.loadLength / parameters.speed)).longValue();
			if (active) {
				// if transport is active (go & load)
				try {
					// work out capacity support
					start = capacity.getForwardInterval(interval, duration, -quantity).getLower();
					logger.debug(new StringBuilder("Start from capacity is ").append(date).toString());
				} catch (NullPointerException e) {
					return new DefaultPlacementResult(PlacementResult.FAILURE);
				}
				// The start is never earlier than the date found above.
				start = Math.max(start, date);

				interval.setLower(start);
				date = start;

				logger.debug(new StringBuilder("place task ").append(consume.getId())
				                                                 .append(" of workflow ")
				                                                 .append(consume.getTopLevelWorkflow().getId())
				                                                 .append(" to resource ")
				                                                 .append(resource.getId())
				                                                 .append(" at ")
				                                                 .append(date)
				                                                 .append(" with duration ")
				                                                 .append(duration).toString());

				PlacementResult validResult = new DefaultPlacementResult(PlacementResult.SUCCESS);
				validResult.setStart(date);
				validResult.setEnd(date + duration);
				validResult.setQuantity(quantity);
				return validResult;

			}
			else {// active=false -> transport is passive
				// fba on load
				try {
					// work out capacity support
					start = capacity.getForwardInterval(interval, duration, -quantity).getLower();
					logger.debug(new StringBuilder("Start from capacity is ").append(date).toString());
				} catch (NullPointerException e) {
					return new DefaultPlacementResult(PlacementResult.FAILURE);
				}
				start = Math.max(start, date);
				// The interval lower bound is set before the velocity shift below, so it can be
				// earlier than the returned start.
				interval.setLower(start);
				// fba on velocity

				// get current velocity
				currentVelocity = (double) ((FloatValue) velocity.getValueAt(start)).getValue();
				logger.debug(new StringBuilder("Velocity at start+ = ").append(start).append(" is ").append(currentVelocity).toString());

				// Velocities below 1e-8 count as parked. The start then moves to the first later
				// velocity change, if there is one.
				if (currentVelocity < 1e-8)
				{
					logger.debug(new StringBuilder("get valuetail from ").append(start).toString());
					List iter1a = velocity.getValueTail(start);
					if (iter1a.size() > 0)
						start = ((FloatValue) iter1a.get(0)).getTime();
				}
				logger.debug(new StringBuilder("Start from velocity is ").append(start).toString());

				date = start;
				logger.debug(new StringBuilder("place task ").append(consume.getId())
				                                                 .append(" of workflow ")
				                                                 .append(consume.getTopLevelWorkflow().getId())
				                                                 .append(" to resource ")
				                                                 .append(resource.getId())
				                                                 .append(" at ")
				                                                 .append(date)
				                                                 .append(" with duration ")
				                                                 .append(duration).toString());

				PlacementResult validResult = new DefaultPlacementResult(PlacementResult.SUCCESS);
				validResult.setStart(date);
				validResult.setEnd(date + duration);
				validResult.setQuantity(quantity);
				return validResult;

			}
		}
	}

	/**
	 * Place a <b>produce task</b> to the resource within a time interval
	 *
	 * @param task
	 *            Task to be placed.
	 *
	 * @param resource
	 *            Resource considered (the broker).
	 *
	 * @param interval
	 *            Input/Output parameter: The time interval during which this
	 *            produce task should be placed. After placement, the start date
	 *            of interval lq corresponds to the date the task requirement
	 *            state is created.
	 *
	 * @return PlacementResult with status
	 */
	private PlacementResult placeProduce(Task task, final Resource resource, TimeInterval interval) {

		long date, start = 0;
		long lq = interval.getLower();
		BooleanState mode = (BooleanState) resource.getStateVariableMap().get(MODESTATE_KEY);
		FloatState capacity = (FloatState) resource.getStateVariableMap().get(CAPACITYSTATE_KEY);
		FloatState velocity = (FloatState) resource.getStateVariableMap().get(VELOCITYSTATE_KEY);

		// get last start time of the possible mode interval

		lq=mode.getLatestStart(lq, false);
		// Produce looks for the latest start with 1.0, mirroring the -1.0 used by consume.
		date = capacity.getLatestStart(lq, 1.0);

		// check current status in order to find the next start

		interval.setLower(date);

		boolean currentMode = ((BooleanValue) mode.getValueAt(date + 1)).getValue();
		double currentCapacity = (double) ((FloatValue) capacity.getValueAt(date + 1)).getValue();
		double currentVelocity = (double) ((FloatValue) velocity.getValueAt(date + 1)).getValue();
		logger.debug(new StringBuilder("Check Mode at ").append(date).append(" results ").append(currentMode).toString());
		logger.debug(new StringBuilder("Check Velocity at ").append(date).append(" results ").append(currentVelocity).toString());
		logger.debug(new StringBuilder("Check Capacity at ").append(date).append(" results ").append(currentCapacity).toString());

		List iter = mode.getValueTail(date);
		List iter1 = velocity.getValueTail(date);
		List iter2 = capacity.getValueTail(date);
		int consumed = iter.size();
		int velocityConsumes = iter1.size();
		int capacityConsumes = iter2.size();
		logger.debug(new StringBuilder("Mode tail size at ").append(date).append(" is ").append(consumed).toString());
		logger.debug(new StringBuilder("Velocity tail size at ").append(date).append(" is ").append(velocityConsumes).toString());
		logger.debug(new StringBuilder("Capacity tail size at ").append(date).append(" is ").append(capacityConsumes).toString());
		// Test if transport is IDLE.
		// there should be no change on all state variables after date
		boolean active;
		active = (consumed == 0) && (velocityConsumes == 0) && (capacityConsumes == 0);
		logger.debug(new StringBuilder("Transport is active = ").append(active).toString());
		// produce is always placed as on an active transport
		active = true;
		if (currentMode && active) {
			// transport is at a resource
				return new DefaultPlacementResult(PlacementResult.FAILURE);
		} else {

			long duration = Double.valueOf(Math.abs(parameters.loadLength / parameters.speed)).longValue();

			if (active) {
				// if transport is active (go & load)
				try {
					// work out capacity support

					start = capacity.getForwardInterval(interval, duration, quantity).getLower();
					logger.debug(new StringBuilder("Start from capacity is ").append(date).toString());
				} catch (NullPointerException e) {
					return new DefaultPlacementResult(PlacementResult.FAILURE);
				}
				start = Math.max(start, date);
				interval.setLower(start);
				date = start;

				logger.debug(new StringBuilder("place task ").append(task.getId())
				                                                 .append(" of workflow ")
				                                                 .append(task.getTopLevelWorkflow().getId())
				                                                 .append(" to resource ")
				                                                 .append(resource.getId())
				                                                 .append(" at ")
				                                                 .append(date)
				                                                 .append(" with duration ")
				                                                 .append(duration).toString());

				PlacementResult validResult = new DefaultPlacementResult(PlacementResult.SUCCESS);
				validResult.setStart(date);
				validResult.setEnd(date + duration);
				validResult.setQuantity(quantity);
				return validResult;
			}
			else
			{ // active=false -> transport is passive
				// fba on load
				try {
					// work out capacity support
					start = capacity.getForwardInterval(interval, duration, quantity).getLower();
					logger.debug(new StringBuilder("Start from capacity is ").append(date).toString());
				} catch (NullPointerException e) {
					return new DefaultPlacementResult(PlacementResult.FAILURE);
				}
				start = Math.max(start, date);
				interval.setLower(start);
				// fba on velocity

				// get current velocity
				currentVelocity = (double) ((FloatValue) velocity.getValueAt(start)).getValue();
				logger.debug(new StringBuilder("Velocity at start+ = ").append(start).append(" is ").append(currentVelocity).toString());

				if (currentVelocity < 1e-8)
				{
					logger.debug(new StringBuilder("get valuetail startin form time ").append(start).toString());
					List iter1a = velocity.getValueTail(start);
					if (iter1a.size() > 0)
						start = ((FloatValue) iter1a.get(0)).getTime();

				}
				logger.debug(new StringBuilder("Start from velocity is ").append(start).toString());
				date = start;

				if (logger.isDebugEnabled()) {
					currentCapacity = (double) ((FloatValue) capacity.getValueAt(date)).getValue();
					logger.debug(new StringBuilder().append(System.currentTimeMillis())
							                      .append(" place task ")
							                      .append(task.getId())
							                      .append(" of workflow ")
							                      .append(task.getTopLevelWorkflow().getId())
							                      .append(" to resource ")
							                      .append(resource.getId())
							                      .append(" at ")
							                      .append(date)
							                      .append(" with currentCapacity ")
							                      .append(currentCapacity)
							                      .append(" with duration: ")
							                      .append(duration).toString());

				}
	
				PlacementResult validResult = new DefaultPlacementResult(PlacementResult.SUCCESS);		
				validResult.setStart(date);
				validResult.setEnd(date + duration);
				validResult.setQuantity(quantity);
				return validResult;

			}// active==false
		} // active
	}

	/**
	 * Place a <b>use</b> task to the resource within a time interval
	 *
	 * @param use
	 *            Task to be placed.
	 *
	 * @param resource
	 *            Resource considered (the broker).
	 *
	 * @param interval
	 *            Input/Output parameter: The time interval during which this
	 *            use task should be placed. After placement, the start date
	 *            of interval lq corresponds to the date the task requirement
	 *            state is created.
	 *
	 * @return PlacementResult with status
	 */
	private PlacementResult placeUse(Task use, Resource resource, TimeInterval interval) {

		try {
			long date = 0;
			long lq = interval.getLower();
			BooleanState mode = (BooleanState) resource.getStateVariableMap().get(MODESTATE_KEY);
			FloatState capacity = (FloatState) resource.getStateVariableMap().get(CAPACITYSTATE_KEY);
			FloatState velocity = (FloatState) resource.getStateVariableMap().get(VELOCITYSTATE_KEY);

			logger.debug(new StringBuilder("Time interval is ").append(interval).toString());

			// get last start time of the possible mode interval

			date = mode.getLatestStart(lq, false);

			// check current status in order to find the next start

			boolean currentMode = ((BooleanValue) mode.getValueAt(date + 1)).getValue();
			double currentCapacity = (double) ((FloatValue) capacity.getValueAt(date + 1)).getValue();
			double currentVelocity = (double) ((FloatValue) velocity.getValueAt(date + 1)).getValue();
			logger.debug(new StringBuilder("Check Mode at ").append(date).append(" results ").append(currentMode).toString());
			logger.debug(new StringBuilder("Check Velocity at ").append(date).append(" results ").append(currentVelocity).toString());
			logger.debug(new StringBuilder("Check Capacity at ").append(date).append(" results ").append(currentCapacity).toString());

			// tails at current date
			List iter = mode.getValueTail(date);
			List iter1 = velocity.getValueTail(date);
			List iter2 = capacity.getValueTail(date);
			int consumed = iter.size();
			int velocityConsumes = iter1.size();
			int capacityConsumes = iter2.size();
			logger.debug(new StringBuilder("Mode tail size at ").append(date).append(" is ").append(consumed).toString());
			logger.debug(new StringBuilder("Velocity tail size at ").append(date).append(" is ").append(velocityConsumes).toString());
			logger.debug(new StringBuilder("Capacity tail size at ").append(date).append(" is ").append(capacityConsumes).toString());

			// Test if transport is IDLE.
			// there should be no change on velocity and capacity after date
			boolean active = (velocityConsumes == 0) && (capacityConsumes == 0);

			logger.debug(new StringBuilder("Transport is active = ").append(active).toString());

			if (!active) {
				List iter1a = velocity.getValueTail(date);
				// velocity could impact here
				// fba on velocity
				if (iter1a.size() > 0)
					date = Math.max(((FloatValue) iter1a.get(0)).getTime(), date);
				interval.setLower(date);

				// if possible the transport moves passively until a new action on velocity is occurred
				logger.debug(new StringBuilder("passive transport possible from start ").append(date).toString());

			} 

			// from here on process same for active or non-active transport
			long duration = 0;
			// The distance to cover is the resource length minus the load length. For example, 100
			// - 20 = 80.
			double requiredLength = parameters.length - parameters.loadLength;
			parameters.effectiveLength = requiredLength;

			// check if there is enough capacity available within the reachable area
			double cap = (double) ((FloatValue) capacity.getValueAt(date + 1)).getValue();
			logger.debug(new StringBuilder("current capacity is ").append(cap).toString());

			// if there is transport with load at the current resource
			if (cap <= quantity) // time based: the transport moves with speed over the required length
			{
				duration = (long) (requiredLength/parameters.speed);
			}
			else // otherwise
			{
				// velocity impact here
				// compute the time when the transport stops passive run
				List iter1a = velocity.getValueTail(date);
				// With no later velocity change there is no passive run to measure, so the
				// placement fails.
				if (iter1a.size() > 0)
					parameters.passiveTime = ((FloatValue) iter1a.get(iter1a.size() - 1)).getTime();
				else
					return new DefaultPlacementResult(PlacementResult.FAILURE);

				// compute the reachable distance in this time (moving passive until passiveTime)
				parameters.reachableDistance = velocity.getFirstIntegral(date, parameters.passiveTime, 0.0);

				// compute the time the transport has to move actively
				logger.debug("during placing " + use.getId() + " of " + use.getTopLevelWorkflow().getId());
				logger.debug(new StringBuilder("passive transport possible till ").append(parameters.passiveTime).toString());
				logger.debug(new StringBuilder("passive transport possible to ").append(parameters.reachableDistance).toString());
				logger.debug(new StringBuilder("distance required is ").append(parameters.effectiveLength).toString());

				// first case : reachableDistance==  requiredLength
				// available time == reachableTime
				if (parameters.effectiveLength.doubleValue() == parameters.reachableDistance.doubleValue())
				{
					duration = parameters.passiveTime - date;

				}
				else if (parameters.reachableDistance > parameters.effectiveLength)
				// second Case: available until effectiveLength
				{
					// The time at which the integrated distance reaches effectiveLength, taken
					// relative to date.
					duration = velocity.getInverseFirstIntegral(0.0, parameters.effectiveLength, date) - date;

				}
				else
				// third Case: passive + active
				{
					double passiveDistance = parameters.effectiveLength - parameters.reachableDistance;
					// The remaining distance is covered actively at full speed, truncated. For
					// example, (80 - 50) / 4 = 7.5 gives 7, so the duration is passiveTime - date
					// + 7.
					parameters.timeToGo = Double.valueOf(passiveDistance / parameters.speed).longValue();

					duration = parameters.passiveTime - date + parameters.timeToGo;
				}
			}
			PlacementResult validResult = new DefaultPlacementResult(PlacementResult.SUCCESS);
			validResult.setStart(date);
			validResult.setEnd(date + duration);
			validResult.setQuantity(quantity);
			return validResult;

		} catch (Exception e) {
			logger.error(e,e);
			return new DefaultPlacementResult(PlacementResult.FAILURE);
		}
	}

	/**
	 * Place a <b>Wait task</b> to the resource within a time interval.
	 *
	 * @param wait
	 *            WaitTask to be placed.
	 *
	 * @param resource
	 *            Resource considered (the broker).
	 *
	 * @param interval
	 *            Input/Output parameter: The time interval during which this
	 *            wait task should be placed. After placement, the start date
	 *            of interval lq corresponds to the date the task requirement
	 *            state is created.
	 *
	 * @return PlacementResult with status
	 */

	private PlacementResult placeWait(Task wait, Resource resource, TimeInterval interval) {
		long date = 0;
		long lq = interval.getLower();
		// get the ResourceToTaskNavigator for a resource to find all tasks has
		// been placed previously to this resource

		ResourceToTaskNavigator rt = new ResourceToTaskNavigator(resource);
		// All tasks already placed on this resource.
		List<Task> previousTasks =  rt.perform();
		// find the latest end time among the previous placed tasks.
		for (Task p : previousTasks) {
			date = p.getEnd();
			if (date > lq)
				lq = date + 1;
		}
		interval.setLower(lq);

		logger.debug(new StringBuilder("date of task ").append(wait).append(" is ").append(lq).toString());

		// The wait duration comes from the task's duration objective, read in evaluateObjectives
		// because the type is Wait.
		long duration = this.parameters.waitDuration;

		PlacementResult validResult = new DefaultPlacementResult(
				PlacementResult.SUCCESS);
		validResult.setStart(lq);
		validResult.setEnd(lq + duration);
		validResult.setQuantity(quantity);
		return validResult;

	}

	/**
	 * Validation only checks that the speed and length bounds are readable, and throws
	 * DataModelException if they are not. It uses its own package, so the placement parameters are
	 * untouched. The container must be a Resource, or the cast throws ClassCastException.
	 */
	@Override
	public void validate(IPolicyContainer c) {
		super.validate(c);
		Resource resource = (Resource) c;
		ParameterPackage pp = new ParameterPackage();
		evaluateBounds(resource, pp);
	}

}
