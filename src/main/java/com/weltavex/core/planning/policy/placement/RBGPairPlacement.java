/*
 * Places tasks on a resource that shares its x axis with a partner resource, named by the
 * resource's "interference" parameter, and records the position, velocity, capacity and mode
 * changes that follow. place fills a ParameterPackage, allocates a slot and computes a duration.
 * validate then compares the task's x target with the partner's x positions at the slot start and
 * later, and may mark the task as interfering. For an interfering task, createPartnerMove plans a
 * Move of the partner back to its zero position; its duration, kept in waitForPartnerMove,
 * lengthens this task and delays its velocity changes. updateStateVariables(task, res, result)
 * reads the parameters field and waitForPartnerMove, so it sees whatever the latest place call
 * left there.
 */
package com.weltavex.core.planning.policy.placement;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.model.stateVariable.BooleanState;
import com.weltavex.core.base.model.stateVariable.BooleanValue;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.FloatValue;
import com.weltavex.core.base.model.stateVariable.StateValue;
import com.weltavex.core.control.controller.TaskController;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.planning.policy.CalendarPolicy;
import com.weltavex.core.planning.policy.PlacementResult;

import java.util.Iterator;

public class RBGPairPlacement extends RBGPlacement {

	private static final long serialVersionUID = 3L;

	private static final double INTERFERENCE_RANGE=3.5;//x distance to the partner below which the task interferes

	// parameter holding the id of the partner resource
	protected static final String KEY_INTERFERENCE = "interference";

	//time needed for partner to move away
	private long waitForPartnerMove = 0;



	/**
	 * Turns the task type into timed state changes. Positions change at the end by final minus
	 * initial, so xInitial 2 and xFinal 7 add +5 at the end. Each velocity rises when motion
	 * starts and falls by the same amount at the end, for a net change of zero. A type other than
	 * the five named here adds nothing.
	 */
	public void updateStateVariables(Task task, Resource res, ParameterPackage pPack) {
		logger.info("update");
		long start = task.getStart();
		long end = task.getEnd();

		// get state variables
		FloatState capacity = (FloatState) res.getStateVariableMap().get(STATE_CAPACITY);
		FloatState xPos = (FloatState) res.getStateVariableMap().get(STATE_XPOSITION);
		FloatState yPos = (FloatState) res.getStateVariableMap().get(STATE_YPOSITION);
		FloatState xVel = (FloatState) res.getStateVariableMap().get(STATE_XVELOCITY);
		FloatState yVel = (FloatState) res.getStateVariableMap().get(STATE_YVELOCITY);

		BooleanState mode = (BooleanState) res.getStateVariableMap().get(STATE_MODE);

		// get type
		String type = task.getType();

		// Setup and Use set mode true at start and do not reset it; Produce and Consume set it
		// back to false at their end.
		if (type.equals("Setup")) {
			createAndAddFloatChange(task, end, xPos, pPack.xFinal - pPack.xInitial);
			createAndAddFloatChange(task, end, yPos, pPack.yFinal - pPack.yInitial);


			// Motion starts only after waitForPartnerMove, the duration of this task's partner move
			// (0 without one), while mode is already set at start.
			createAndAddFloatChange(task, start + waitForPartnerMove, xVel, pPack.xEmptyVelocity);
			createAndAddFloatChange(task, end, xVel, -pPack.xEmptyVelocity);
			createAndAddFloatChange(task, start + waitForPartnerMove, yVel, pPack.yEmptyVelocity);
			createAndAddFloatChange(task, end, yVel, -pPack.yEmptyVelocity);

			createAndAddBooleanChange(task, start, mode, true);
		} else if (type.equals("Move")) {

			createAndAddFloatChange(task, end, xPos, pPack.xFinal - pPack.xInitial);
			createAndAddFloatChange(task, end, yPos, pPack.yFinal - pPack.yInitial);
			// A Move starts its velocity at start and ignores waitForPartnerMove.
			// createPartnerMove stores the partner move's own duration in that field just before
			// calling this, so using it here would delay the partner move by its own length.
			createAndAddFloatChange(task, start, xVel, pPack.xEmptyVelocity);
			createAndAddFloatChange(task, end, xVel, -pPack.xEmptyVelocity);
			createAndAddFloatChange(task, start, yVel, pPack.yEmptyVelocity);
			createAndAddFloatChange(task, end, yVel, -pPack.yEmptyVelocity);

			createAndAddBooleanChange(task, start, mode, true);
			createAndAddBooleanChange(task, end, mode, false);

		} else if (type.equals("Use")) {

			createAndAddFloatChange(task, end, xPos, pPack.xFinal - pPack.xInitial);
			createAndAddFloatChange(task, end, yPos, pPack.yFinal - pPack.yInitial);

			createAndAddFloatChange(task, start + waitForPartnerMove, xVel, pPack.xVelocity);
			createAndAddFloatChange(task, end, xVel, -pPack.xVelocity);

			createAndAddFloatChange(task, start + waitForPartnerMove, yVel, pPack.yVelocity);
			createAndAddFloatChange(task, end, yVel, -pPack.yVelocity);

			createAndAddBooleanChange(task, start, mode, true);
		} else if (type.equals("Produce")) {

			// Produce adds one unit of capacity at its start, while Consume removes one at its
			// end.
			createAndAddFloatChange(task, start, capacity, 1.0d);
			createAndAddBooleanChange(task, end, mode, false);
		}

		else if (type.equals("Consume")) {

			createAndAddFloatChange(task, end, capacity, -1.0d);
			createAndAddBooleanChange(task, end, mode, false);
		}

	}

	@Override
	public void updateStateVariables(Task task, Resource res, PlacementResult result) {
		// Delegates with the parameters field that place filled, so the result argument is not
		// read.
		updateStateVariables(task, res, parameters);
	}
	
	/**
	 * Builds a Move for the partner that runs from the partner's position at the slot start to its
	 * x_null, y_null and z_null parameters, then writes that move's changes into the partner's own
	 * state variables.
	 */
	private void createPartnerMove(Resource res,TimeInterval interval) {
		
		Resource interferingResource=RSPContainerHelper.getResourceMap(true)
				.getEntryBy(((StringParameter) res.getParameterBy(KEY_INTERFERENCE)).getValue());
		logger.info("create partner move called");
		Task partnerMoveTask=new  Task("partnerMove", "Partner Move", "Move");
		ParameterPackage pPack=new ParameterPackage();
		// Bounds come from the partner resource, not from this one, because the move runs on the
		// partner.
		evaluateBounds(partnerMoveTask.getType(), interferingResource, pPack);
		double partnerInitX=((FloatParameter) interferingResource.getParameterBy("x_null")).getValue();
		double partnerInitY=((FloatParameter) interferingResource.getParameterBy("y_null")).getValue();
		double partnerInitZ=((FloatParameter) interferingResource.getParameterBy("z_null")).getValue();
		pPack.xFinal=partnerInitX;
		pPack.yFinal=partnerInitY;
		pPack.zFinal=partnerInitZ;
		logger.debug("zero position of partner is: ("+partnerInitX+", "+partnerInitY+", "+partnerInitZ+")");
		FloatState partnerXPos = (FloatState) interferingResource.getStateVariableMap().get(STATE_XPOSITION);
		FloatState partnerYPos = (FloatState) interferingResource.getStateVariableMap().get(STATE_YPOSITION);
		long lower=interval.getLower();
		// The duration is measured from the partner's position states at the slot start and kept
		// in the field, so place can add it to this task's length and updateStateVariables can
		// delay this task's motion by it.
		waitForPartnerMove=calculateDuration( partnerMoveTask,lower, partnerXPos, partnerYPos, pPack);
		logger.debug("partner move has duration "+waitForPartnerMove);
		logger.debug("partner starts at "+pPack.xInitial);
		partnerMoveTask.setStart(lower);
		partnerMoveTask.setDuration(waitForPartnerMove);
		// The partner move is applied only through these state changes; the Task object is not
		// stored anywhere else.
		updateStateVariables(partnerMoveTask,interferingResource,pPack);
	}

	/**
	 * Decides whether the task may start at slot. A slot start outside targetInterval fails at
	 * once. Produce and Consume then always pass. For other types the partner's x position is
	 * checked in order: a conflict at the start with a finished or waiting partner passes and
	 * flags the task, a conflict at the start otherwise fails, a conflict only in later partner
	 * values fails, and no conflict passes.
	 */
	public boolean validate(Task task, TimeInterval slot, double xFinalPos, Resource res, String type,
			TimeInterval targetInterval) {
		String resID=res.getId();
		logger.debug("validate task on resource "+resID);
		
		//check that the slot starts within the target interval
		if(slot!=null) {
			if(!targetInterval.contains(slot.getLower())) {
				return false;
			}
			
		}
		
		if (type.equals("Produce") || type.equals("Consume")) {
			logger.debug("return for produce or consume");
			return  true; 
		} else {
			long slotLower= slot.getLower();
			logger.debug("task target is at "+xFinalPos);
		
			Resource partner=RSPContainerHelper.getResourceMap(true)
					.getEntryBy(((StringParameter) res.getParameterBy(KEY_INTERFERENCE)).getValue());
			
			
			FloatState partnerXPos=(FloatState) partner.getStateVariableBy(STATE_XPOSITION);
			
			// Interference means lying closer than INTERFERENCE_RANGE to the partner, while
			// crossing means lying no farther from the partner's zero position than the partner
			// does.
			boolean willInterfereAtStart=interferesAtStart(slotLower,xFinalPos,partnerXPos);
			boolean crossAtStart=crossAtStart(slotLower,xFinalPos,partnerXPos);
			boolean willInterfereInFuture=interferesInFuture(slotLower,xFinalPos,partnerXPos);
			boolean crossInFuture=crossInFuture(slotLower,xFinalPos,partnerXPos);
			
			boolean partnerFinished=partnerFinished(slotLower,partner);
			boolean partnerWaiting=partnerWaiting(slotLower,partner);
			String partnerID=partner.getId();
			
			// The "true" flag set here makes place call createPartnerMove and makes executable
			// check the partner's current mode.
			if((willInterfereAtStart&&partnerFinished)||(crossAtStart&&partnerFinished)) {
				logger.info(resID+" GO & KICK: interfers or crosses at start and there will be NO future tasks on partner "+partnerID);
				setInterference(task, "true");
				logger.debug(resID+" GO: and set parameter interfers of this task to true");
				return true;
			}
			else if ((willInterfereAtStart&&!partnerFinished)||(crossAtStart&&!partnerFinished)){
				if(partnerWaiting){
					logger.debug("parter is waiting for me is "+partnerWaiting);
					setInterference(task, "true");
					logger.info(resID+" GO: and set parameter interfers of this task to true");
					return true;
				}
				logger.info(resID+" WAIT: interfers or crosses at start but the partner "+partnerID +" has not finished yet.");
				return false;
			}
			else if (willInterfereInFuture||crossInFuture){
				logger.debug(resID+" WAIT: there are future tasks on partner "+partnerID+" that might interfere or cross");
				return false;
			}else {
				return true;
			}
		}
	}

	private boolean partnerWaiting(long slotLower, Resource partner) {
		// The partner's mode is read at the slot start, not from its current state.
		BooleanState modeState=(BooleanState) partner.getStateVariableBy(STATE_MODE);
		StateValue modeAtStart=modeState.getValueAt(slotLower);
		int actualMode=((BooleanValue) modeAtStart).getValue() ? 1 : 0;
		// Only mode 2 counts as the partner waiting; the boolean Mode (0 or 1) never holds it.
		if (actualMode==2) {
			return true;
		}
		else {
			return false;
		}
	}

	private boolean partnerFinished(long slotLower, Resource partner) {
		BooleanState modeState=(BooleanState) partner.getStateVariableBy(STATE_MODE);
		StateValue modeAtStart=modeState.getValueAt(slotLower);
		boolean actualMode=((BooleanValue) modeAtStart).getValue();
		
		// A false mode at the slot start (no job under way) counts as the partner being finished.
		return !actualMode;
	}

	// the task crosses if its target is not farther from the partner's zero position than the partner itself
	private boolean crossAtStart(long slotLower, double xFinalPos, FloatState partnerXPos) {
		
		// Example: partner zero 0.0, partner at 5.0 at slot start and target 4.0 give 4.0 <= 5.0,
		// so the task crosses; a target of 6.0 does not.
		StateValue partnerValueAtStart= partnerXPos.getValueAt(slotLower);
		double partnerPositionAtStart=((FloatValue) partnerValueAtStart).getValue();
		// The partner's zero position is taken as its x value at time 1, so it is the earliest
		// recorded position, not the x_null parameter.
		double partnerPositionZero=((FloatValue)partnerXPos.getValueAt(1l)).getValue();
		logger.debug("current position of partner is "+partnerPositionAtStart);
		logger.debug("zero position of partner is "+partnerPositionZero);
		boolean cross=false;
		if(Math.abs(xFinalPos-partnerPositionZero)<=Math.abs(partnerPositionAtStart-partnerPositionZero)) {
			logger.debug("task crosses the current position of the partner");
			cross=true;
		}
		return cross;
	}

	private boolean crossInFuture(long slotLower, double xFinalPos, FloatState partnerXPos) {
		

		boolean cross=false;
		
		double partnerPositionZero=((FloatValue)partnerXPos.getValueAt(1l)).getValue();
				
		// Each partner x value from slotLower on is tested with the same rule as crossAtStart,
		// stopping at the first match; an empty tail gives false.
		Iterator<StateValue<Double>> futurePartnerValuesIt = partnerXPos.getValueTail(slotLower).iterator();
		while(futurePartnerValuesIt.hasNext()) {
			StateValue partnerValue=futurePartnerValuesIt.next();
			double partnerPosition=((FloatValue) partnerValue).getValue();
			if(Math.abs(xFinalPos-partnerPositionZero)<=Math.abs(partnerPosition-partnerPositionZero)) {
				logger.debug("task may cross with future value of partner at "+partnerPosition);
				cross=true;
				break;
			}
		}
		return cross;
		
	}

	private boolean interferesAtStart(long slotLower, double xFinalPos, FloatState partnerXpos) {
		
		
		StateValue partnerValueAtStart= partnerXpos.getValueAt(slotLower);
		double partnerPositionAtStart=((FloatValue) partnerValueAtStart).getValue();
		
		logger.debug("current position of partner is "+partnerPositionAtStart);
		boolean interferes=false;
		// Example: target 10.0 and partner at 7.0 differ by 3.0 < 3.5, so they interfere; a
		// partner at 6.5 differs by exactly 3.5 and does not.
		if(Math.abs(xFinalPos-partnerPositionAtStart)<INTERFERENCE_RANGE) {
			logger.debug("task interfers with current position of the partner");
			interferes=true;
		}
		return interferes;
	}

	

	/**
	 * Same 3.5 rule as interferesAtStart, applied to every partner value from slotLower on. It is
	 * false for an empty tail.
	 */
	private boolean interferesInFuture(long slotLower, double xFinalPos, FloatState partnerXPos) {
		
		boolean interferes=false;
		
		Iterator<StateValue<Double>> futurePartnerValuesIt = partnerXPos.getValueTail(slotLower).iterator();
		while(futurePartnerValuesIt.hasNext()) {
			StateValue partnerValue=futurePartnerValuesIt.next();
			double partnerPosition=((FloatValue) partnerValue).getValue();
			if(Math.abs(xFinalPos-partnerPosition)<INTERFERENCE_RANGE) {
				logger.debug("task may interfere with future value of partner at "+partnerPosition);
				interferes=true;
				break;
			}
		}
		return interferes;
		
	}
	
	/**
	 * Forward placement only. The steps are: fill parameters, reject backward direction, allocate
	 * a slot from the target's lower bound, compute the duration there, validate, check
	 * executability, and on success extend the end by any partner move.
	 */
	@Override
	public PlacementResult place(Task task, Resource res, TimeInterval targetInterval, CalendarPolicy basePolicy,
			WorkCalendar workCalendar) {
		logger.debug("try to place "+task.getId()+" on resource "+res.getId());
		TimeInterval allocatedInterval = null;

		// Allocate lowerbound
		long proposedStart = targetInterval.getLower();
		long actualDuration = 0;
		
		// current parameterPackage, containing initState and desired state of this
		// resource
		ParameterPackage pPack = new ParameterPackage();
		// pPack must be filled before allocateSlot (as parameters), calculateDuration and validate
		// read it. validate uses pPack.xFinal as the target position.
		parameters = pPack;
		evaluateObjectives(task, pPack);
		evaluateBounds(task.getType(), res, pPack);

		// check direction
		String direction = getStringObjective(task, "direction");

		// Backward direction fails before any slot is allocated or any state is read.
		if (direction.equals("backward")) {
			String statusText = "Policy " + this.getClass().getSimpleName() + " cannot be used for backward planning.";
			logger.error(statusText);
			return new DefaultPlacementResult(PlacementResult.FAILURE, statusText);
		}

		logger.debug("date of task type " + task.getType() + " id= " + task.getId() + "  is "
				+ ISO8601FormatFactory.getInstance().getDateFormat().format(proposedStart));

		// cast state vars
		FloatState xPos = (FloatState) res.getStateVariableMap().get(STATE_XPOSITION);
		FloatState yPos = (FloatState) res.getStateVariableMap().get(STATE_YPOSITION);

		logger.debug("allocate slot");
		allocatedInterval = allocateSlot(task, res, proposedStart);
		
		// The duration is computed at the allocated start, which may be later than proposedStart.
		actualDuration = calculateDuration(task, allocatedInterval.getLower(), xPos, yPos, pPack);
		String type = task.getType();
		
		logger.debug("try to validate");
		// A flag set by an earlier placement of this task is reset first. validate must run
		// before executable, because it may set the "interfers" flag that executable and
		// getInterference read.
		setInterference(task, "false");
		boolean valid = validate(task, allocatedInterval, pPack.xFinal, res, type, targetInterval);

		// This runs after validate, so a task that validate has just flagged is already judged
		// against the partner's current mode.
		if (!executable(task, res)) {
			StringBuilder builder = new StringBuilder();
			builder.append("Task ");
			builder.append(task.getLocator().toString());
			builder.append(" is not executeable in interval ");
			builder.append(targetInterval.toString());
			builder.append(".");

			return new DefaultPlacementResult(PlacementResult.FAILURE, builder.toString());
		}

		if (valid && executable(task, res)) {
			// create a move task for the partner of an interfering task
			if(getInterference(task)) {
				
				
				// Resets waitForPartnerMove to this partner move's duration, which
				// updateStateVariables uses to delay this task's velocity changes.
				createPartnerMove(res,allocatedInterval);
				logger.debug("duration without partner move is "+actualDuration);
				actualDuration+=waitForPartnerMove;//add the time the partner needs to move out of the way
				logger.debug("and within partner move is "+actualDuration);
			} else {
				// Clears the wait left by an earlier interfering placement so that
				// updateStateVariables does not delay this task's motion.
				waitForPartnerMove=0;
			}
			PlacementResult result = new DefaultPlacementResult(PlacementResult.SUCCESS);
			result.setStart(allocatedInterval.getLower());
			// Example: slot lower 1000, duration 400 and partner move 150 give an end of 1550.
			result.setEnd(allocatedInterval.getLower() + actualDuration);
			result.setQuantity(1.0);
			return result;
		} else {
			// no success
			String statusText = "Placement failed for " + task.getLocator() + ".";
			return new DefaultPlacementResult(PlacementResult.FAILURE, statusText);
		}
	}



	/**
	 * A Setup task is not executable while this resource is busy, a Use task not
	 * without quantity, and an interfering task only while the partner is in mode
	 * 2 or 0 (Mode is boolean: false is 0, true is 1).
	 */
	@Override
	protected boolean executable(Task task, Resource res) {
		String type = task.getType();

		// get actual status of partner
		Resource partner = RSPContainerHelper.getResourceMap(true)
				.getEntryBy(((StringParameter) res.getParameterBy(KEY_INTERFERENCE)).getValue());
		// Both modes are read from the current state, not at the slot time, and true maps to 1 and
		// false to 0.
		int actualPartnerMode=((BooleanValue) partner.getStateVariableBy("Mode").getActualState()).getValue() ? 1 : 0;
		
		//get actual mode of this resource
		int actualRSPMode=((BooleanValue) res.getStateVariableBy("Mode").getActualState()).getValue() ? 1 : 0;

		TaskController controller=task.getController();
		// Without a controller no quantity can be read, so the task counts as executable whatever
		// the modes are.
		if(controller==null) {
			return true;
		}
			
		double capacityRBG=controller.getTask().getQuantity();

		// A Setup task is blocked while this resource's own mode is true.
		if (type.equals("Setup") && actualRSPMode >0) {
			logger.debug(
					task.getId() + " is not executable, actualMode = " + actualRSPMode +
					", actualPartnerMode = " + actualPartnerMode+" , capacity = "+capacityRBG
					 );
			return false;
		} else if (type.equals("Use") && capacityRBG==0d) {
			logger.debug(
					task.getId() + " is not executable, actualMode = " + actualRSPMode +
					", actualPartnerMode = " + actualPartnerMode+" , capacity = "+capacityRBG
					 );
			return false;
		} 
		
		else if (getInterference(task)&&((actualPartnerMode!=2)&&(actualPartnerMode!=0))) {
				
			logger.debug(task.getId() + " is not executable, actualMode = " + actualRSPMode+ ", actualPartnerMode = " + actualPartnerMode);
			return false;
			
		} else if(getInterference(task)&&((actualPartnerMode==2)||(actualPartnerMode==0))) {

			logger.debug("IS executable, actualMode = " + actualRSPMode+ ", actualPartnerMode = " + actualPartnerMode);
			return true;
			
			
		} 
		
		return true;
	}

	/**
	 * A missing parameter counts as not interfering, and only the exact value "true" counts as
	 * interfering.
	 */
	private boolean getInterference(Task task) {
		StringParameter param=(StringParameter) task.getParameterBy("interfers");
		if(param==null) {
			return false;
		}
		String value=param.getValue();
		if(value.equals("true")){
			return true;
		}else {
			return false;
		}

	}

	/**
	 * Sets the "interfers" parameter that getInterference reads. A task without it is left as is.
	 */
	private void setInterference(Task task, String value) {
		StringParameter param=(StringParameter) task.getParameterBy("interfers");
		if(param!=null) {
			param.setValue(value);
		}
	}
	

}
