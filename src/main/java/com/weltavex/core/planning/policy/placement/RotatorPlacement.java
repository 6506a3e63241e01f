/*
 * Places rotator tasks of type Use, Setup, Produce and Consume on a resource whose Capacity,
 * Angle, Mode and Velocity state variables describe a turning unit. The six-argument place builds
 * a fresh ParameterPackage and fills it from task objectives and resource bounds. It then refuses
 * backward planning, moves the start through the state variables, checks the mode and capacity
 * found there, and derives the duration from an angle or a load length divided by a speed.
 * updateStateVariables reads that same package, including the starting angle place recorded, so it
 * must follow place for the same task. Required values and changes chain Setup, Produce, Use,
 * Consume and back to Setup.
 */
package com.weltavex.core.planning.policy.placement;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.FloatValue;
import com.weltavex.core.base.model.stateVariable.IntegerState;
import com.weltavex.core.base.model.stateVariable.IntegerValue;
import com.weltavex.core.planning.policy.CalendarPolicy;
import com.weltavex.core.planning.policy.PlacementResult;

public class RotatorPlacement extends AbstractPlacement {

    private static final long serialVersionUID = 1L;

    public RotatorPlacement() {
    }

    /**
     * Capacity and Angle are read as FloatState, Mode as IntegerState; Velocity is only written,
     * never checked.
     */
    private static final String CAPACITY = "Capacity";
    private static final String ANGLE = "Angle";
    private static final String MODE = "Mode";
    private static final String VELOCITY = "Velocity";

    private static final String TARGET_ANGLE = "target_angle";

    /**
     * loadLength is a task objective for Produce and Consume; the other three are resource bounds
     * read for every task, whatever its type.
     */
    private static final String LOADLENGTH_PARAMETER = "loadLength";
    private static final String ANGULARVELOCITY_PARAMETER = "angular_velocity";
    private static final String EMPTYANGULARVELOCITY_PARAMETER = "angular_velocity_empty";
    private static final String LOADVELOCITY_PARAMETER = "load_speed";
    /**
     * Replaced on every call of the six-argument place. evaluateBounds and updateStateVariables
     * dereference it, so that place must run first.
     */
    private transient ParameterPackage parameters;

    /**
     * Fills the current package, so parameters must already exist. Use and Setup read the target
     * angle, Produce and Consume the load length, and any other type reads nothing. A read failure
     * is rethrown with the policy name and task id.
     */
    public void evaluateObjectives(final Task task) {
        try {
            final String type = task.getType();
            if (type.equals("Use") || type.equals("Setup")) {
                parameters.targetAngle = getFloatObjective(task, TARGET_ANGLE);
            } else if (type.equals("Produce") || type.equals("Consume")) {
                parameters.loadLength = getFloatObjective(task, LOADLENGTH_PARAMETER);
            }
        } catch (final DataModelException e) {
            final DataModelException _e =
                    new DataModelException("Error in placement policy $policyName while reading objectives of task $taskId", "datamodel.objectivesRead", e);
            _e.addProperty("policyName", getName());
            _e.addProperty("taskId", task == null ? "null" : task.getId());
            throw _e;
        }
    }

    /**
     * All three speeds are read even when the task needs one, so a resource missing any of them
     * fails every placement and also validate.
     */
    public void evaluateBounds(final Resource resource) {
        try {
            parameters.angularVelocity = getFloatBound(resource, ANGULARVELOCITY_PARAMETER);
            parameters.emptySpeed = getFloatBound(resource, EMPTYANGULARVELOCITY_PARAMETER);
            parameters.loadSpeed = getFloatBound(resource, LOADVELOCITY_PARAMETER);
        } catch (final DataModelException e) {
            final DataModelException _e =
                    new DataModelException("Error in placement policy $policyName while reading bounds of resource $resourceId", "datamodel.boundsRead", e);
            _e.addProperty("policyName", getName());
            _e.addProperty("resourceId", resource.getId());
            throw _e;
        }
    }

    /**
     * Each change is a delta, as the angle change shows: for initial 30 and target 90 it adds 60
     * at the end, leaving the angle at 90. Velocity rises at start and falls by the same amount at
     * end, so it is non-zero only during the task.
     */
    @Override
    public void updateStateVariables(final Task task, final Resource resource, final PlacementResult result) {
        final long start = result.getStart();
        final long end = result.getEnd();
        final double quantity = result.getQuantity();
        // variables
        final FloatState stateCapacity = (FloatState) resource.getStateVariableMap().get(CAPACITY);
        final FloatState stateAngle = (FloatState) resource.getStateVariableMap().get(ANGLE);
        final FloatState stateVelocity = (FloatState) resource.getStateVariableMap().get(VELOCITY);

        final String type = task.getType();

        if (type.equals("Use")) {
            final IntegerState stateMode = (IntegerState) resource.getStateVariableMap().get(MODE);
            createAndAddFloatChange(task, end, stateAngle, parameters.targetAngle - parameters.initialAngle);
            createAndAddFloatChange(task, start, stateVelocity, parameters.angularVelocity);
            createAndAddFloatChange(task, end, stateVelocity, -parameters.angularVelocity);
            // Mode goes from 2, which Use requires, to 3, which Consume requires.
            createAndAddIntegerChange(task, end, stateMode, 1);
        } else if (type.equals("Setup")) {
            final IntegerState stateMode = (IntegerState) resource.getStateVariableMap().get(MODE);
            // Mode goes from 0 to 1 at the start, the value Produce requires.
            createAndAddIntegerChange(task, start, stateMode, 1);
            createAndAddFloatChange(task, end, stateAngle, parameters.targetAngle - parameters.initialAngle);
            createAndAddFloatChange(task, start, stateVelocity, parameters.emptySpeed);
            createAndAddFloatChange(task, end, stateVelocity, -parameters.emptySpeed);
        } else if (type.equals("Produce")) {
            final IntegerState stateMode = (IntegerState) resource.getStateVariableMap().get(MODE);
            // Quantity from place is 1 here, so capacity goes from 0 to 1 at start and mode from 1
            // to 2 at end, the pair Use requires.
            createAndAddFloatChange(task, start, stateCapacity, quantity);
            createAndAddIntegerChange(task, end, stateMode, 1);
        } else if (type.equals("Consume")) {
            final IntegerState stateMode = (IntegerState) resource.getStateVariableMap().get(MODE);
            // Mode falls from 3 to 0 and the quantity of -1 takes capacity from 1 to 0, the pair
            // Setup requires.
            createAndAddIntegerChange(task, end, stateMode, -3);
            createAndAddFloatChange(task, end, stateCapacity, quantity);

        }
    }

    @Override
    public PlacementResult place(final Task task, final Resource resource, final TimeInterval interval, final CalendarPolicy calendarPolicy,
            final WorkCalendar workCalendar) {
        return place(task, resource, interval, getStringObjective(task, "direction"), calendarPolicy, workCalendar);
    }

    @Override
    public PlacementResult place(final Task task, final Resource resource, final TimeInterval interval, final String temporalDirection,
            final CalendarPolicy calendarPolicy, final WorkCalendar workCalendar) {
        // A new package per call keeps an earlier task's values out of this one; fields this task
        // type does not read stay 0.
        parameters = new ParameterPackage();
        // read parameters of task
        final String taskType = task.getType();
        evaluateObjectives(task);
        // read parameters of resource
        evaluateBounds(resource);

        // The check follows the reads, so a missing objective or bound throws before backward
        // planning is reported as FAILURE.
        if (temporalDirection.equals("backward")) {
            final String errMsg = new StringBuilder("Policy ").append(getClass().getSimpleName()).append(" cannot be used for backward planning.").toString();
            logger.error(errMsg);
            return new DefaultPlacementResult(PlacementResult.FAILURE, errMsg);
        }

        // variables
        final FloatState stateCapacity = (FloatState) resource.getStateVariableMap().get(CAPACITY);
        final FloatState stateAngle = (FloatState) resource.getStateVariableMap().get(ANGLE);
        final IntegerState stateMode = (IntegerState) resource.getStateVariableMap().get(MODE);

        // get earliest start
        long start = interval.getLower();
        // Each getLatestStart takes the previous result as its input, so the start passes through
        // capacity, angle and mode in turn; the final value is written back into the caller's
        // interval.
        start = stateCapacity.getLatestStart(start, 0d);
        start = stateAngle.getLatestStart(start, 0d);
        start = stateMode.getLatestStart(start, 0);
        interval.setLower(start);

        final long end;
        long highlight = 0;
        final String taskType2 = task.getType();

        final int modeState = ((IntegerValue) stateMode.getValueAt(start)).getValue();

        final FloatValue capacityState = (FloatValue) stateCapacity.getValueAt(start);

        if (taskType2.equals("Use")) {
            logger.warn("RotatorPlacement plcae " + taskType2 + ": M:" + modeState + " C:" + capacityState + " workflow:" + task.getOrderNetId());
            // Use requires mode 2 and capacity 1. Setup requires 0 and 0, Produce 1 and 0, and
            // Consume 3 and 1. Any other combination is rejected with status FAILURE.
            if (modeState != 2 || !capacityState.isEqualPrecision(1)) { return new DefaultPlacementResult(PlacementResult.FAILURE, ""); }
            final FloatValue currentAngle = (FloatValue) stateAngle.getValueAt(start);
            // Kept for updateStateVariables, which turns the target into a change relative to this
            // angle.
            parameters.initialAngle = currentAngle.getValue();

            double gap = parameters.initialAngle - parameters.targetAngle;
            // A gap beyond 180 is turned into the shorter rotation the other way. For initial 350
            // and target 10, the gap of 340 becomes 20. For -340 it also becomes 20.
            if (Math.abs(gap) > 180) {
                gap = Math.abs(gap) % 360;
                gap = Math.min(gap, 360 - gap);
            }
            // Duration is the absolute gap over the angular velocity, truncated: gap 20 at
            // velocity 3 gives 6.67, so 6. For initial 10 and target 100 the gap of -90 is not
            // folded, and its absolute value is used.
            highlight = (long) Math.abs(gap / parameters.angularVelocity);
        } else if (taskType2.equals("Setup")) {
            if (modeState != 0 || !capacityState.isEqualPrecision(0)) { return new DefaultPlacementResult(PlacementResult.FAILURE, ""); }
            final FloatValue currentAngle = (FloatValue) stateAngle.getValueAt(start);
            parameters.initialAngle = currentAngle.getValue();

            double gap = parameters.initialAngle - parameters.targetAngle;
            if (Math.abs(gap) > 180) {
                gap = Math.abs(gap) % 360;
                gap = Math.min(gap, 360 - gap);
            }
            highlight = (long) Math.abs(gap / parameters.emptySpeed);
        } else if (taskType2.equals("Produce")) {
            if (modeState != 1 || !capacityState.isEqualPrecision(0)) { return new DefaultPlacementResult(PlacementResult.FAILURE, ""); }
            // Length 50 at load speed 4 gives 12.5, truncated to 12.
            highlight = (long) Math.abs(parameters.loadLength / parameters.loadSpeed);
        } else if (taskType2.equals("Consume")) {
            if (modeState != 3 || !capacityState.isEqualPrecision(1)) { return new DefaultPlacementResult(PlacementResult.FAILURE, ""); }
            highlight = Double.valueOf(Math.abs(parameters.loadLength / parameters.loadSpeed)).longValue();
        }

        // A type outside the four skips every check and keeps duration 0, so it succeeds with
        // start equal to end.
        final PlacementResult result = new DefaultPlacementResult(PlacementResult.SUCCESS);
        result.setStart(start);
        end = start + highlight;
        result.setEnd(end);
        // set resource
        result.setResource(resource);
        // set quantity
        result.setQuantity(0);

        // -1 for Consume, 0 for Setup, 1 for any other type; updateStateVariables adds it to the
        // capacity.
        if (taskType.equals("Consume")) {
            result.setQuantity(-1);
        } else if (taskType.equals("Setup")) {
            result.setQuantity(0);
        } else {
            result.setQuantity(1);
        }

        return result;
    }

    @Override
    public void validate(final IPolicyContainer policyContainer) {
        // validate IPolicy
        super.validate(policyContainer);
        // validate necessary bounds
        if (parameters == null) {
            // validate may run before any place, so the package is created here for
            // evaluateBounds; objectives are not read.
            parameters = new ParameterPackage();
        }
        evaluateBounds((Resource) policyContainer);
    }

    /**
     * Values read from objectives, bounds and state for one placement.
     */
    private class ParameterPackage {
        double loadLength;
        double targetAngle;
        double angularVelocity;
        double emptySpeed;
        double loadSpeed;
        /**
         * Set only by place for Use and Setup, from the angle at the start; 0 for other types.
         */
        double initialAngle;
    }
}
