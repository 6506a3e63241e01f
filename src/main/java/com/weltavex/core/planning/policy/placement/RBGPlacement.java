/*
 * Plans tasks of the types Use, Setup, Move, Produce and Consume on one resource. The resource is
 * modelled by capacity, mode, x/y position and x/y velocity state variables. place first stores a
 * fresh ParameterPackage in the shared field. It then checks executable, reads target coordinates
 * from the task's objectives and speeds, accelerations and fixed times from the resource bounds,
 * and rejects backward planning. Next it asks allocateSlot for a start and calculateDuration for a
 * length. updateStateVariables later turns those numbers into state changes using the same field,
 * including the start positions that only calculateDuration fills in. validate(container) reads
 * every bound for all five types, so an unreadable bound throws when the policy is checked rather
 * than mid-placement.
 */
package com.weltavex.core.planning.policy.placement;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.model.parameter.TimeParameter;
import com.weltavex.core.base.model.stateVariable.BooleanState;
import com.weltavex.core.base.model.stateVariable.BooleanValue;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.FloatValue;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.planning.policy.CalendarPolicy;
import com.weltavex.core.planning.policy.PlacementResult;

public class RBGPlacement extends AbstractPlacement
{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Keys into the resource's state variable map, used by updateStateVariables, allocateSlot and
	 * place to fetch the same states; executable looks up "Mode" by its literal name.
	 */
	protected static String STATE_CAPACITY = "Capacity";
	protected static String STATE_MODE = "Mode";
	protected static String STATE_XVELOCITY = "XVelocity";
	protected static String STATE_YVELOCITY = "YVelocity";
	protected static String STATE_XPOSITION = "XPosition";
	protected static String STATE_YPOSITION = "YPosition";
	/**
	 * Task objective names: x and y are read for Use, Setup and Move, z for every other type;
	 * ZLOCATION_PARAMETER is read from the resource's own parameters, not from its bounds.
	 */
	protected static String XFINAL_PARAMETER = "x";
	protected static String YFINAL_PARAMETER = "y";
	protected static String ZFINAL_PARAMETER = "z";
	protected static String ZLOCATION_PARAMETER = "locationZ";

	/**
	 * x-axis bounds: Use travels with Vx/Ax, while Setup and Move travel with the _empty pair in
	 * calculateDuration.
	 */
	protected static String VX_PARAMETER = "Vx";
	protected static String VX_EMPTY_PARAMETER = "Vx_empty";
	protected static String AX_PARAMETER = "Ax";
	protected static String AX_EMPTY_PARAMETER = "Ax_empty";

	/**
	 * y-axis bounds, split between Use and Setup/Move the same way as the x-axis set.
	 */
	protected static String VY_PARAMETER = "Vy";
	protected static String VY_EMPTY_PARAMETER = "Vy_empty";
	protected static String AY_PARAMETER = "Ay";
	protected static String AY_EMPTY_PARAMETER = "Ay_empty";

	/**
	 * z-axis bounds for Produce and Consume; calculateDuration adds the loaded and the empty ramp
	 * time, so both pairs affect every such task.
	 */
	protected static String VZ_PARAMETER = "Vz";
	protected static String VZ_EMPTY_PARAMETER = "Vz_empty";
	protected static String AZ_PARAMETER = "Az";
	protected static String AZ_EMPTY_PARAMETER = "Az_empty";

	/**
	 * Fixed time bounds read as TimeParameter values; the first two are added to Use, Setup and
	 * Move durations, the other five to every other type.
	 */
	protected static String TPRGB_PARAMETER = "T_Prbg";
	protected static String TSRGB_PARAMETER = "T_Srbg";
	protected static String TPAUS_PARAMETER = "T_Paus";
	protected static String TSAUS_PARAMETER = "T_Saus";
	protected static String TFF_PARAMETER = "T_ff";
	protected static String TDOCK_PARAMETER = "T_dock";
	protected static String TANSCH_PARAMETER = "T_Ansch";
	

	/**
	 * Scratch values for one placement, filled in order by evaluateObjectives, evaluateBounds and
	 * calculateDuration; only the fields of the branch matching the task type are set, and the
	 * rest keep Java's default of zero.
	 */
	protected class ParameterPackage
	{
		double xInitial;
		double xFinal;
		double yInitial;
		double yFinal;
		double zInitial;
		double zFinal;

		double xVelocity;
		double xEmptyVelocity;
		double xAcceleration;
		double xEmptyAcceleration;

		double yVelocity;
		double yEmptyVelocity;
		double yAcceleration;
		double yEmptyAcceleration;

		double zVelocity;
		double zEmptyVelocity;
		double zAcceleration;
		double zEmptyAcceleration;

		/**
		 * Added directly to ramp durations and then to the start time, so they are in the same
		 * time unit as placement start and end.
		 */
		long tPrbg;
		long tSrbg;
		long tPaus;
		long tSaus;
		long tff;
		long tDock;
		long tAnsch;

		/**
		 * Fixed overhead for a Use task, e.g. tPrbg 2 and tSrbg 1 give 3.
		 */
		public long getScrapForUse()
		{
			return tPrbg + tSrbg;
		}

		/**
		 * Setup and Move carry the same fixed overhead as Use.
		 */
		public long getScrapForSetup()
		{
			return getScrapForUse();
		}

		/**
		 * Fixed overhead for Produce, Consume and any other non x/y type: the sum of five time
		 * bounds.
		 */
		public long getScrapForProduceOrConsume()
		{
			return tPaus + tSaus + tff + tDock + tAnsch;
		}
	};

	/**
	 * Holds the values of the most recent place call; allocateSlot and updateStateVariables read
	 * it instead of receiving it as an argument. Being transient, it is null after deserialization
	 * until place runs again.
	 */
	transient ParameterPackage parameters;

	/**
	 * Reads the target coordinates into parameters. Any exception, such as a missing objective or
	 * one that is not a FloatParameter, is logged and rethrown as RSPException with the task id
	 * and keys. The reported values are whatever the package held when reading stopped. For
	 * example, if x reads as 10 and y then fails, the message shows 10 and y's untouched value.
	 */
	protected void evaluateObjectives(com.weltavex.core.base.model.Task task, ParameterPackage parameters)
	{
		String taskType = task.getType();
		if (taskType.equals("Use") || taskType.equals("Setup") || taskType.equals("Move"))
		{
			try
			{
				parameters.xFinal = ((FloatParameter) task.getObjectiveBy(XFINAL_PARAMETER)).getValue();
				parameters.yFinal = ((FloatParameter) task.getObjectiveBy(YFINAL_PARAMETER)).getValue();
			}
			catch (Exception e)
			{
				logger.error(e, e);
				StringBuilder message = new StringBuilder();
				message.append("Error in reading objectives of task ").append(task.getId()).append(". ");
				message.append("Objective ").append(XFINAL_PARAMETER).append(" returns ");
				message.append(parameters.xFinal).append(". ");
				message.append("Objective ").append(YFINAL_PARAMETER).append(" returns ");
				message.append(parameters.yFinal).append(". ");
				RSPException ex = new RSPException(message.toString(), "rsp.task.readObjectives2Param", e);
				ex.addProperty("taskId", task.getId());
				ex.addProperty("key1", XFINAL_PARAMETER);
				ex.addProperty("value1", Double.toString(parameters.xFinal));
				ex.addProperty("key2", YFINAL_PARAMETER);
				ex.addProperty("value2", Double.toString(parameters.yFinal));
				throw ex;
			}
		}
		else
		{
			// Produce, Consume and any unrecognised type fall here and need only the z objective.
			try
			{
				parameters.zFinal = ((FloatParameter) task.getObjectiveBy(ZFINAL_PARAMETER)).getValue();
			}
			catch (Exception e)
			{
				logger.error(e, e);
				StringBuffer message = new StringBuffer();
				message.append("Error in reading objectives of task ").append(task.getId()).append(". ");
				message.append("Objective ").append(ZFINAL_PARAMETER).append(" returns ");
				message.append(parameters.zFinal).append(". ");
				RSPException ex = new RSPException(message.toString(), "rsp.task.readObjectives1Param", e);
				ex.addProperty("taskId", task.getId());
				ex.addProperty("key1", ZFINAL_PARAMETER);
				ex.addProperty("value1", Double.toString(parameters.zFinal));
				throw ex;
			}
		}

	}

	/**
	 * Static so validate(container) can run it without a placement in progress. Cast or lookup
	 * failures propagate unwrapped, unlike in evaluateObjectives. The type test mirrors
	 * evaluateObjectives, so each task type gets bounds for the same axes as its objectives.
	 */
	protected static void evaluateBounds(String taskType, Resource resource, ParameterPackage parameters)
	{
		logger.debug("resource is "+resource.getId()+" named "+resource.getName());
		if (taskType.equals("Use") || taskType.equals("Setup") || taskType.equals("Move"))
		{
			parameters.xVelocity = ((FloatParameter) resource.getBounds().getParameterBy(VX_PARAMETER)).getValue();
			parameters.xEmptyVelocity = ((FloatParameter) resource.getBounds().getParameterBy(VX_EMPTY_PARAMETER))
					.getValue();
			parameters.xAcceleration = ((FloatParameter) resource.getBounds().getParameterBy(AX_PARAMETER)).getValue();
			parameters.xEmptyAcceleration = ((FloatParameter) resource.getBounds().getParameterBy(AX_EMPTY_PARAMETER))
					.getValue();

			parameters.yVelocity = ((FloatParameter) resource.getBounds().getParameterBy(VY_PARAMETER)).getValue();
			parameters.yEmptyVelocity = ((FloatParameter) resource.getBounds().getParameterBy(VY_EMPTY_PARAMETER))
					.getValue();
			parameters.yAcceleration = ((FloatParameter) resource.getBounds().getParameterBy(AY_PARAMETER)).getValue();
			parameters.yEmptyAcceleration = ((FloatParameter) resource.getBounds().getParameterBy(AY_EMPTY_PARAMETER))
					.getValue();

			parameters.tPrbg = ((TimeParameter) resource.getBounds().getParameterBy(TPRGB_PARAMETER)).getValue();
			parameters.tSrbg = ((TimeParameter) resource.getBounds().getParameterBy(TSRGB_PARAMETER)).getValue();
		}
		else
		{
			parameters.zVelocity = ((FloatParameter) resource.getBounds().getParameterBy(VZ_PARAMETER)).getValue();
			parameters.zEmptyVelocity = ((FloatParameter) resource.getBounds().getParameterBy(VZ_EMPTY_PARAMETER))
					.getValue();
			parameters.zAcceleration = ((FloatParameter) resource.getBounds().getParameterBy(AZ_PARAMETER)).getValue();
			parameters.zEmptyAcceleration = ((FloatParameter) resource.getBounds().getParameterBy(AZ_EMPTY_PARAMETER))
					.getValue();
			// zInitial comes from a fixed resource parameter rather than a state variable, so a
			// Produce or Consume distance does not depend on earlier tasks.
			parameters.zInitial = ((FloatParameter) resource.getParameterBy(ZLOCATION_PARAMETER)).getValue();

			parameters.tPaus = ((TimeParameter) resource.getBounds().getParameterBy(TPAUS_PARAMETER)).getValue();
			parameters.tSaus = ((TimeParameter) resource.getBounds().getParameterBy(TSAUS_PARAMETER)).getValue();
			parameters.tff = ((TimeParameter) resource.getBounds().getParameterBy(TFF_PARAMETER)).getValue();
			parameters.tDock = ((TimeParameter) resource.getBounds().getParameterBy(TDOCK_PARAMETER)).getValue();
			parameters.tAnsch = ((TimeParameter) resource.getBounds().getParameterBy(TANSCH_PARAMETER)).getValue();
		}
	}

	/**
	 * Records deltas rather than absolute values. Each position changes by final minus initial at
	 * the end, leaving it at the target: xInitial 3 and xFinal 10 add +7 at end. Velocities get +v
	 * at start and -v at end, so they return to their previous level afterwards. xInitial and
	 * yInitial are valid only after calculateDuration ran for this task in place.
	 */
	@Override
	public void updateStateVariables(Task task, Resource resource, PlacementResult placementResult)
	{

		long start = placementResult.getStart();
		long end = placementResult.getEnd();
		double quantity = placementResult.getQuantity();
		FloatState capacityState = (FloatState) resource.getStateVariableMap().get(STATE_CAPACITY);
		FloatState xPositionState = (FloatState) resource.getStateVariableMap().get(STATE_XPOSITION);
		FloatState yPositionState = (FloatState) resource.getStateVariableMap().get(STATE_YPOSITION);
		FloatState xVelocityState = (FloatState) resource.getStateVariableMap().get(STATE_XVELOCITY);
		FloatState yVelocityState = (FloatState) resource.getStateVariableMap().get(STATE_YVELOCITY);
		BooleanState modeState = (BooleanState) resource.getStateVariableMap().get(STATE_MODE);

		String taskType = task.getType();
		// Setup sets mode true at start and never resets it; Consume is the only branch that sets
		// it back to false.
		if (taskType.equals("Setup"))
		{
			createAndAddFloatChange(task, end, xPositionState, parameters.xFinal - parameters.xInitial);
			createAndAddFloatChange(task, end, yPositionState, parameters.yFinal - parameters.yInitial);

			createAndAddFloatChange(task, start, xVelocityState, +parameters.xEmptyVelocity);
			createAndAddFloatChange(task, end, xVelocityState, -parameters.xEmptyVelocity);
			createAndAddFloatChange(task, start, yVelocityState, +parameters.yEmptyVelocity);
			createAndAddFloatChange(task, end, yVelocityState, -parameters.yEmptyVelocity);
			
			createAndAddBooleanChange(task, start, modeState, true);

		}
		else if (taskType.equals("Move"))
		{
			createAndAddFloatChange(task, end, xPositionState, parameters.xFinal - parameters.xInitial);
			createAndAddFloatChange(task, end, yPositionState, parameters.yFinal - parameters.yInitial);

			createAndAddFloatChange(task, start, xVelocityState, +parameters.xEmptyVelocity);
			createAndAddFloatChange(task, end, xVelocityState, -parameters.xEmptyVelocity);
			createAndAddFloatChange(task, start, yVelocityState, +parameters.yEmptyVelocity);
			createAndAddFloatChange(task, end, yVelocityState, -parameters.yEmptyVelocity);
			logger.info("TASK MOVE !!!");
			createAndAddBooleanChange(task, start, modeState, true);
			createAndAddBooleanChange(task, end, modeState, false);

		}

		else if (taskType.equals("Use"))
		{
			createAndAddFloatChange(task, end, xPositionState, parameters.xFinal - parameters.xInitial);
			createAndAddFloatChange(task, end, yPositionState, parameters.yFinal - parameters.yInitial);

			createAndAddFloatChange(task, start, xVelocityState, parameters.xVelocity);
			createAndAddFloatChange(task, end, xVelocityState, -parameters.xVelocity);
			createAndAddFloatChange(task, start, yVelocityState, parameters.yVelocity);
			createAndAddFloatChange(task, end, yVelocityState, -parameters.yVelocity);
		}
		else if (taskType.equals("Produce"))
			createAndAddFloatChange(task, start, capacityState, quantity);
		else if (taskType.equals("Consume"))
		{
			createAndAddFloatChange(task, end, capacityState, -quantity);
			createAndAddBooleanChange(task, end, modeState, false);
		}

	}

	/**
	 * Besides returning the duration, this stores xInitial and yInitial for updateStateVariables.
	 * x and y travel in parallel, so the slower axis sets the time: durationX 7, durationY 4 and
	 * overhead 3 give 10.
	 */
	protected static long calculateDuration(Task task, long start, FloatState xPositionState,
			FloatState yPositionState, ParameterPackage parameters)
	{

		long duration = 0;
		long durationX = 0;
		long durationY = 0;
		double length;
		String taskType = task.getType();
		if (taskType.equals("Setup") || taskType.equals("Move"))
		{

			// Position is sampled at the allocated start, so travel begins from wherever earlier
			// tasks left the resource.
			parameters.xInitial = ((FloatValue) xPositionState.getValueAt(start)).getValue();
			length = Math.abs(parameters.xInitial - parameters.xFinal);
			durationX = getRampedDuration(parameters.xEmptyVelocity, parameters.xEmptyAcceleration, length);

			logger.debug("x distance for setup is " + length);
			logger.debug("x duration for setup is "
					+ ISO8601FormatFactory.getInstance().getDurationFormat().format(durationX));

			parameters.yInitial = ((FloatValue) yPositionState.getValueAt(start)).getValue();
			length = Math.abs(parameters.yInitial - parameters.yFinal);
			durationY = getRampedDuration(parameters.yEmptyVelocity, parameters.yEmptyAcceleration, length);

			logger.debug("y distance for setup is " + length);
			logger.debug("y duration for setup is "
					+ ISO8601FormatFactory.getInstance().getDurationFormat().format(durationY));

			duration = Math.max(durationX, durationY) + parameters.getScrapForSetup();
		}
		else if (task.getType().equals("Use"))
		{

			parameters.xInitial = ((FloatValue) xPositionState.getValueAt(start)).getValue();
			length = Math.abs(parameters.xInitial - parameters.xFinal);
			durationX = getRampedDuration(parameters.xVelocity, parameters.xAcceleration, length);

			logger.debug("x distance for use is " + length);
			logger.debug("x duration for use is "
					+ ISO8601FormatFactory.getInstance().getDurationFormat().format(durationX));

			parameters.yInitial = ((FloatValue) yPositionState.getValueAt(start)).getValue();
			length = Math.abs(parameters.yInitial - parameters.yFinal);
			durationY = getRampedDuration(parameters.yVelocity, parameters.yAcceleration, length);

			logger.debug("y distance for use is " + length);
			logger.debug("y duration for use is "
					+ ISO8601FormatFactory.getInstance().getDurationFormat().format(durationY));

			duration = Math.max(durationX, durationY) + parameters.getScrapForUse();
		}
		else
		{

			// Loaded and empty ramp times are added over the same distance. With distance 4, both
			// speeds 2 and both accelerations 1, each ramp hits the threshold of 4 and gives 2 *
			// sqrt(4) = 4, so 8 plus the five fixed times.
			length = Math.abs(parameters.zInitial - parameters.zFinal);
			duration = getRampedDuration(parameters.zVelocity, parameters.zAcceleration, length);
			duration += getRampedDuration(parameters.zEmptyVelocity, parameters.zEmptyAcceleration, length);

			logger.debug("type is " + taskType);
			logger.debug("distance is " + length);
			logger.debug("velocity is " + parameters.zVelocity + " or " + parameters.zEmptyVelocity);
			logger.debug("acceleration is " + parameters.zAcceleration + " or " + parameters.zEmptyAcceleration);
			logger.debug("scraps are " + parameters.getScrapForProduceOrConsume());

			duration = duration + parameters.getScrapForProduceOrConsume();
		}

		return duration;
	}

	/**
	 * Returns the travel time over distance for a move that ramps up and down at acceleration with
	 * a top speed of velocity. ramp is the time to reach top speed, and acceleration * ramp * ramp
	 * (velocity squared over acceleration) is the shortest distance that still reaches it.
	 * Example: velocity 2, acceleration 1 gives ramp 2 and a threshold of 4. A distance of 1
	 * yields 2 * sqrt(1) = 2, and a distance of 10 yields 2 * 2 + (10 - 4) / 2 = 7. Both results are
	 * truncated toward zero. A zero acceleration makes the threshold NaN, so the second branch
	 * runs.
	 */
	protected static long getRampedDuration(double velocity, double acceleration, double distance)
	{
		double ramp = (velocity / acceleration);
		long ret0 = 0;

		if (distance <= acceleration * (ramp * ramp))
			ret0 = ((long) (2.0 * Math.sqrt(Math.abs(distance / acceleration))));
		else
		{
			Double d = 2.0 * ramp + (distance - acceleration * ramp * ramp) / velocity;
			ret0 = d.longValue();
		}
		return ret0;
	}

	/**
	 * Chains getLatestStart calls, each starting from the previous result, then checks state
	 * values at the final time. Success returns [taskStart, Long.MAX_VALUE). Failure returns
	 * [Long.MAX_VALUE, Long.MAX_VALUE), whose lower bound validate then tests against the horizon.
	 * Any type not listed gets the failure interval.
	 */
	public TimeInterval allocateSlot(com.weltavex.core.base.model.Task task, com.weltavex.core.base.model.Resource resource, long startTime)
	{
		FloatState capacityState = (FloatState) resource.getStateVariableMap().get(STATE_CAPACITY);
		FloatState xVelocityState = (FloatState) resource.getStateVariableMap().get(STATE_XVELOCITY);
		FloatState yVelocityState = (FloatState) resource.getStateVariableMap().get(STATE_YVELOCITY);

		FloatValue xVelocity = null;
		FloatValue yVelocity = null;
		FloatValue capacity = null;
		long taskStart = 0;
		String taskType = task.getType();
		// Setup and Move require mode false, capacity 0 and both velocities 0 at the chosen start;
		// the velocity lookups pass the loaded xVelocity and yVelocity values.
		if (taskType.equals("Setup") || taskType.equals("Move"))
		{
			BooleanState modeState = (BooleanState) resource.getStateVariableMap().get(STATE_MODE);
			logger.debug("start from workflow is "+ISO8601FormatFactory.getInstance().getDateFormat().format(startTime));
			taskStart = modeState.getLatestStart(startTime, Boolean.FALSE);
			logger.debug("start from mode is "+ISO8601FormatFactory.getInstance().getDateFormat().format(taskStart));
			taskStart = capacityState.getLatestStart(taskStart, Double.valueOf(1.0));
			logger.debug("start from capacity is "+ISO8601FormatFactory.getInstance().getDateFormat().format(taskStart));
			taskStart = xVelocityState.getLatestStart(taskStart, Double.valueOf(parameters.xVelocity));
			logger.debug("start from xVelocity is "+ISO8601FormatFactory.getInstance().getDateFormat().format(taskStart));
			taskStart = yVelocityState.getLatestStart(taskStart, Double.valueOf(parameters.yVelocity));
			logger.debug("start from yVelocity is "+ISO8601FormatFactory.getInstance().getDateFormat().format(taskStart));
			boolean modeValue = ((BooleanValue) modeState.getValueAt(taskStart)).getValue();
			capacity = (FloatValue) capacityState.getValueAt(taskStart);
			xVelocity = (FloatValue) xVelocityState.getValueAt(taskStart);
			yVelocity = (FloatValue) yVelocityState.getValueAt(taskStart);
			if ((!modeValue) && capacity.isEqualPrecision(0.0) && xVelocity.isEqualPrecision(0.0) && yVelocity.isEqualPrecision(0.0))
				return new TimeInterval(taskStart, Long.MAX_VALUE);
			else
				return new TimeInterval(Long.MAX_VALUE, Long.MAX_VALUE);

		}
		else if (taskType.equals("Produce"))
		{
			taskStart = xVelocityState.getLatestStart(startTime, Double.valueOf(parameters.xEmptyVelocity));
			taskStart = yVelocityState.getLatestStart(taskStart, Double.valueOf(parameters.yEmptyVelocity));
			taskStart = capacityState.getLatestStart(taskStart, Double.valueOf(1.0));
			xVelocity = (FloatValue) xVelocityState.getValueAt(taskStart);
			yVelocity = (FloatValue) yVelocityState.getValueAt(taskStart);
			capacity = (FloatValue) capacityState.getValueAt(taskStart);
			if (xVelocity.isEqualPrecision(0.0) && yVelocity.isEqualPrecision(0.0) && capacity.isEqualPrecision(0.0))
				return new TimeInterval(taskStart, Long.MAX_VALUE);
			else
				return new TimeInterval(Long.MAX_VALUE, Long.MAX_VALUE);

		}
		else if (taskType.equals("Use"))
		{
			taskStart = xVelocityState.getLatestStart(startTime, Double.valueOf(parameters.xEmptyVelocity));
			taskStart = yVelocityState.getLatestStart(taskStart, Double.valueOf(parameters.yEmptyVelocity));
			xVelocity = (FloatValue) xVelocityState.getValueAt(taskStart);
			yVelocity = (FloatValue) yVelocityState.getValueAt(taskStart);
			capacity = (FloatValue) capacityState.getValueAt(taskStart);
			if (xVelocity.isEqualPrecision(0.0) && yVelocity.isEqualPrecision(0.0) && capacity.isEqualPrecision(1.0))
				return new TimeInterval(taskStart, Long.MAX_VALUE);
			else
				return new TimeInterval(Long.MAX_VALUE, Long.MAX_VALUE);
		}
		else if (task.getType().equals("Consume"))
		{

			taskStart = xVelocityState.getLatestStart(startTime, Double.valueOf(parameters.xEmptyVelocity));
			taskStart = yVelocityState.getLatestStart(taskStart, Double.valueOf(parameters.yEmptyVelocity));
			taskStart = capacityState.getLatestStart(taskStart, Double.valueOf(-1.0));
			xVelocity = (FloatValue) xVelocityState.getValueAt(taskStart);
			yVelocity = (FloatValue) yVelocityState.getValueAt(taskStart);
			capacity = (FloatValue) capacityState.getValueAt(taskStart);
			if (xVelocity.isEqualPrecision(0.0) && yVelocity.isEqualPrecision(0.0) && capacity.isEqualPrecision(1.0))
				return new TimeInterval(taskStart, Long.MAX_VALUE);
			else
				return new TimeInterval(Long.MAX_VALUE, Long.MAX_VALUE);

		}
		else
			return new TimeInterval(Long.MAX_VALUE, Long.MAX_VALUE);

	}

	/**
	 * Accepts only when the allocated slot's start lies inside the requested interval; a slot's
	 * upper bound is not checked.
	 */
	public boolean validate(TimeInterval allocatedSlot, TimeInterval requestedSlot)
	{
		if (allocatedSlot != null && requestedSlot.contains(allocatedSlot.getLower()))
			return true;
		else
			return false;

	}

	/**
	 * The order matters: objectives and bounds must be read before allocateSlot, which uses the
	 * velocities. calculateDuration must then run before updateStateVariables, which needs the
	 * start positions. Bounds are read before the direction check, so an unreadable bound throws
	 * even for a backward task. Duration is computed before validation and is discarded on
	 * failure.
	 */
	@Override
	public PlacementResult place(Task task, Resource resource, TimeInterval horizon, CalendarPolicy calendarPolicy,
			WorkCalendar calendar)
	{
		logger.debug("try to place "+task.getId());
		// A fresh package per call keeps a previous task's coordinates and bounds from leaking
		// into this one.
		parameters = new ParameterPackage();
		if (!executable(task, resource))
		{
			String information = task.getLocator() + " is not executable in horizon " + horizon.toString() + ".";
			return new DefaultPlacementResult(PlacementResult.FAILURE, information);
		}

		long requestedStart = horizon.getLower();
		evaluateObjectives(task, parameters);
		evaluateBounds(task.getType(), resource, parameters);

		// The task must carry a "direction" StringParameter objective; any value other than
		// "backward" is planned forward from the horizon's lower bound.
		StringParameter directionParameter = (StringParameter) task.getObjectiveBy("direction");
		String taskDirection = directionParameter.getValue();

		if (taskDirection.equals("backward"))
		{
			String information = "Policy " + this.getClass().getSimpleName()
					+ " cannot be used for backward planning.";
			logger.error(information);
			return new DefaultPlacementResult(PlacementResult.FAILURE, information);
		}

		logger.debug("date of task type "+task.getType()+" id= "+task.getId() + 
				"  is "+ISO8601FormatFactory.getInstance().getDateFormat().format(requestedStart));
		
		TimeInterval allocatedSlot = allocateSlot(task, resource, requestedStart);
		long taskStart = allocatedSlot.getLower();
		FloatState xPositionState = (FloatState) resource.getStateVariableMap().get(STATE_XPOSITION);
		FloatState yPositionState = (FloatState) resource.getStateVariableMap().get(STATE_YPOSITION);
		
		long duration = calculateDuration(task, allocatedSlot.getLower(), xPositionState, yPositionState, parameters);

		if (!validate(allocatedSlot, horizon))
		{
			logger.debug("placement failed");
			String information = "Placement failed for " + task.getLocator() + " in horizon " + horizon.toString()
					+ ".";
			return new DefaultPlacementResult(PlacementResult.FAILURE, information);
		}
		else
		{
			PlacementResult result = new DefaultPlacementResult(PlacementResult.SUCCESS);
			result.setStart(taskStart);
			result.setEnd(taskStart + duration);
			// Quantity is always 1.0, so updateStateVariables moves capacity by +1 for Produce and
			// -1 for Consume, matching the 0 and 1 capacity checks in allocateSlot.
			result.setQuantity(1.0);
			return result;
		}

	}

	/**
	 * Reads the mode's current actual value, not its value at the planned time; only Setup is
	 * refused while mode is true.
	 */
	protected boolean executable(Task task, Resource resource)
	{
		boolean modeValue = ((BooleanValue) resource.getStateVariableBy("Mode").getActualState()).getValue();
		if (task.getType().equals("Setup") && modeValue)
			return false;
		else
			return true;
	}

	/**
	 * Casts the container to Resource and reads bounds for every type into throwaway packages.
	 * Because the types split into the x/y branch and the z branch, both bound sets are required
	 * of every resource using this policy.
	 */
	@Override
	public void validate(IPolicyContainer container)
	{
		super.validate(container);
		Resource rsc = (Resource) container;
		String taskTypes[] =
		{ "Use", "Produce", "Consume", "Setup", "Move" };

		for (String taskType : taskTypes)
			evaluateBounds(taskType, rsc, new ParameterPackage());

	}
	
	@Override
	public PlacementResult place(Task task, Resource resource, TimeInterval horizon, String direction,
			CalendarPolicy calendarPolicy, WorkCalendar calendar) {
		// The five-argument place reads the direction from the task's "direction" objective.
		return place(task, resource, horizon, calendarPolicy, calendar);
	}

}
