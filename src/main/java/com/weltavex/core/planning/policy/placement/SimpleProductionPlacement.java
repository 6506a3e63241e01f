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
 * Only Use tasks are fitted into calendar intervals where the "Capacity" state admits the quantity
 * for the whole duration. Every other type is pinned, with zero length, to one horizon bound.
 */
public class SimpleProductionPlacement extends AbstractPlacement {
    private static final long serialVersionUID = 3L;
    protected static final String   CAPACITYSTATE_KEY   = "Capacity";
    protected static final String   MAXCAPACITY_KEY     = "capacity";
    protected static final String   MINCAPACITY_KEY     = "minCapacity";
    protected static final String   QUANTITY_KEY        = "quantity";
    protected static final String   DURATION_KEY        = "duration";

    protected double                quantity;
    protected long                  duration;

    /**
     * Set on every place call. The allocate methods read these fields, so they are valid only
     * after place has set them.
     */
    protected CalendarPolicy        workCalendar;
    protected WorkCalendar          workCalendarDefinition;

    protected void evaluateObjectives(final Task task) {
        try {
            quantity = getFloatObjective(task, QUANTITY_KEY);
            duration = getDurationObjective(task, DURATION_KEY);
        } catch (DataModelException e) {
            DataModelException rspe = new DataModelException(
                    "Error in placement policy $policyName while reading objectives of task $taskId",
                    "datamodel.objectivesRead", e);
            rspe.addProperty("policyName", this.getName());
            rspe.addProperty("taskId", task == null ? "null" : task.getId());
            throw rspe;
        }
    }

    @Override
    public void updateStateVariables(final Task task,
                                     final Resource resource,
                                     final PlacementResult pr) {

        logger.debug("update states for task " + task.getLocator().toString()
                + " on resource " + resource.getLocator().toString());
        // get capacity state variable
        final FloatState capacity = getFloatState(resource, CAPACITYSTATE_KEY);

        // get quantity and time
        final double timeSlotQuantity = task.getQuantity();
        final long timeSlotStart = task.getStart();
        final long timeSlotEnd = task.getEnd();

        final String type = task.getType();

        // Use holds capacity only between start and end. Produce and Consume change it
        // permanently. Setup and Wait leave the state untouched in this policy.
        if (type.equals("Use")) {
            createAndAddFloatChangePair(task,
                                        capacity,
                                        timeSlotStart,
                                        timeSlotQuantity,
                                        timeSlotEnd,
                                        -timeSlotQuantity);
        } else if (type.equals("Produce")) {
            createAndAddFloatChange(task, timeSlotEnd, capacity, timeSlotQuantity);
        } else if (type.equals("Consume")) {
            createAndAddFloatChange(task, timeSlotStart, capacity, -timeSlotQuantity);
        } else {
            // nothing to do
        }

    }

    /**
     * Walks calendar intervals backward from the horizon upper bound and returns the latest slot
     * of the required duration. Returns null when the first interval is too short, the calendar
     * runs out, or an interval ends before the horizon lower bound.
     */
    protected TimeInterval allocateBackwardSlot(final FloatState state,
                                                final Task task,
                                                final Resource resource,
                                                final TimeInterval horizon) {
        final TimeInterval slot = null;
        TimeInterval candidateInterval;
        TimeInterval feasibleSlot;

        // Choose the first calendar interval
        // that can contain a feasible slot
        if (workCalendar.inInterval(workCalendarDefinition, horizon.getUpper())) {
            // Only this first candidate is checked against the duration. If it is too short, the
            // search stops with null and earlier intervals are never tried.
            candidateInterval = workCalendar.getInterval(workCalendarDefinition,
                                                         horizon.getUpper());
        } else {
            candidateInterval = workCalendar.getPreviousInterval(workCalendarDefinition,
                                                                 horizon.getUpper());
        }

        // Try to schedule a slot of required duration
        // and stop as soon as we find one

        if (candidateInterval.getLength() < this.duration) {
            // The candidateinterval interval is too small.
            return null;
        }

        // Intersect this calendar interval with the horizon

        final TimeInterval feasibleSlotInterval = new TimeInterval(Math.max(horizon.getLower(),
                                                                            candidateInterval.getLower()),
                                                                   Math.min(//
                                                                   horizon.getUpper(),
                                                                   candidateInterval.getUpper()));

        // Try to schedule inside feasibleSlotInterval
        // !!! In a backward situation, we try to schedule
        // as close as possible to the upper bound !!!
        feasibleSlot = state.getBackwardInterval(feasibleSlotInterval, this.duration,
                                                 this.quantity);
        // The feasible slot may be longer than the duration, so the last duration units are kept.
        // For example, [100, 300] with duration 50 gives [250, 300].
        if (feasibleSlot != null) {
            // The slot ends at the upper bound of the feasible slot
            return new TimeInterval(feasibleSlot.getUpper() - this.duration,
                                    feasibleSlot.getUpper());
        }

        // Roll over candidate intervals
        while (true) {
            // Previous calendar interval
            candidateInterval = workCalendar.getPreviousInterval(workCalendarDefinition,
                                                                 candidateInterval.getLower());

            // If we reach the end of calendar or if we cross the lower bound of the
            // horizon : failure
            if (candidateInterval == null
                || candidateInterval.getUpper() < horizon.getLower()) {
                // The comparison is strict, so an interval ending exactly at the horizon lower
                // bound is still tried, with a zero-length intersection.
                return null;
            }

            // Try to seize a slot inside this intersection
            feasibleSlotInterval.setUpper(candidateInterval.getUpper());
            // The same interval object is reused each round. Its upper bound needs no clipping
            // because earlier intervals lie below the horizon upper bound.
            feasibleSlotInterval.setLower(Math.max(candidateInterval.getLower(),
                                                   horizon.getLower()));

            feasibleSlot = state.getBackwardInterval(feasibleSlotInterval,
                                                     this.duration, this.quantity);

            if (feasibleSlot != null) {
                return new TimeInterval(feasibleSlot.getUpper() - this.duration,
                                        feasibleSlot.getUpper());
            }
            // else, iterate & explore next intersection
        } // end while

    } // end allocateBackWardSlot

    /**
     * Tries to find a slot of the required duration and quantity on the
     * capacity state of the resource, inside the horizon, using the
     * {@link WorkCalendar} object defined by the workCalendarDefinition.
     * Rolls in the future over calendar intervals.
     */
    protected TimeInterval allocateForwardSlot(final FloatState state,
                                               final Task task,
                                               final Resource resource,
                                               final TimeInterval horizon) {
        TimeInterval candidateInterval = null;
        TimeInterval feasibleSlot;

        // Try to get the first acceptable slot interval
        final long forwardHorizonStart = horizon.getLower();
        // If the horizon start is in a working interval, that interval is used. Otherwise the next
        // one is.
        if (workCalendar.inInterval(workCalendarDefinition, forwardHorizonStart)) {
            candidateInterval = workCalendar.getInterval(workCalendarDefinition,
                                                         forwardHorizonStart);
        } else {
            candidateInterval = workCalendar.getNextInterval(workCalendarDefinition,
                                                             forwardHorizonStart);
        }

        // Verify if this interval can contain a feasible slot
        if (candidateInterval.getLength() < this.duration) {
            // As in the backward search, a too-short first interval ends the search without trying
            // later intervals.
            return null; // not enough time
        }

        // Intersect this calendar interval with the horizon
        final TimeInterval feasibleSlotInterval = new TimeInterval(Math.max(forwardHorizonStart,
                                                                            candidateInterval.getLower()),
                                                                   Math.min(horizon.getUpper(),
                                                                            candidateInterval.getUpper()));
        // Try to schedule inside feasibleSlotInterval
        feasibleSlot = state.getForwardInterval(feasibleSlotInterval, this.duration,
                                                this.quantity);

        // The slot starts at the earliest feasible time. For example, [100, 300] with duration 50
        // gives [100, 150].
        if (feasibleSlot != null) {
            return new TimeInterval(feasibleSlot.getLower(),
                                    feasibleSlot.getLower() + this.duration);
        }

        // Iterate over future intersections between horizon and calendar intervals
        while (true) {
            candidateInterval = workCalendar.getNextInterval(workCalendarDefinition,
                                                             candidateInterval.getUpper());
            if (candidateInterval == null) {
                return null; // end of calendar reached
            }

            // Is this interval INSIDE the time horizon ?
            // if not, we fail
            if (candidateInterval.getLower() > horizon.getUpper()) {
                // The comparison is strict, so an interval starting exactly at the horizon upper
                // bound is tried, with a zero-length intersection.
                return null;
            }

            // Try to seize a slot inside this intersection
            feasibleSlotInterval.setLower(candidateInterval.getLower());
            // The lower bound is not clipped because later intervals start after the horizon lower
            // bound.
            feasibleSlotInterval.setUpper(Math.min(candidateInterval.getUpper(),
                                                   horizon.getUpper()));

            feasibleSlot = state.getForwardInterval(feasibleSlotInterval,
                                                    this.duration, this.quantity);

            if (feasibleSlot != null) {

                return new TimeInterval(feasibleSlot.getLower(),
                                        feasibleSlot.getLower() + this.duration);

            } // else, iterate over next interval
        }
    } // end allocateForwardSlot

    @Override
    public PlacementResult place(Task task,
                                 Resource r,
                                 TimeInterval forwardHorizon,
                                 CalendarPolicy workCalendar,
                                 WorkCalendar workCalendarDefinition) {

        if (logger.isDebugEnabled()) {
            logger.debug("try to place task " + task.getId() + " to resource "
                    + r.getId());
        }
        // Retrieve direction (fw or bw)
        final String direction = getStringObjective(task, "direction");

        return place(task,
                     r,
                     forwardHorizon,
                     direction,
                     workCalendar,
                     workCalendarDefinition);
    }

    /**
     * Each call overwrites quantity, duration and both calendar fields, so one instance serves one
     * placement at a time.
     */
    @Override
    public PlacementResult place(Task operator,
                                 Resource resource,
                                 TimeInterval horizon,
                                 String direction,
                                 CalendarPolicy workCalendar,
                                 WorkCalendar workCalendarDefinition) {

        // Evaluate objectives
        evaluateObjectives(operator);

        // Collect reference to global time axis
        this.workCalendar = workCalendar;
        this.workCalendarDefinition = workCalendarDefinition;

        // Retrieve direction of planning
        final boolean forward = direction.equals("forward");
        // Retrieve considered horizon
        final TimeInterval resourceHorizon = horizon;
        final FloatState resourceProfile = getFloatState(resource, CAPACITYSTATE_KEY);
        final TimeInterval slot;

        if (operator.getType().equals("Use")) {

            // Solve trivial infaisability case
            if ((resourceHorizon.getUpper() - resourceHorizon.getLower()) < this.duration) {
                // A horizon shorter than the duration fails with status FAILURE before any calendar
                // walk. For example, [0, 40] with duration 50 fails.
                final String comment = "Placement failed for " + operator.getLocator()
                        + " in horizon " + resourceHorizon.toString() + ".";
                return new DefaultPlacementResult(PlacementResult.FAILURE, comment);
            }

            // We can go calling non trivial feasibility test

            if (forward) {
                slot = allocateForwardSlot(resourceProfile, operator, resource,
                                           resourceHorizon);
            } else {
                // direction is backwards
                slot = allocateBackwardSlot(resourceProfile, operator, resource,
                                            resourceHorizon);
            }
        } // end if this is a use operator
        else {
            // Any other kind of task is scheduled at one of the horizon bounds
            if (forward) {
                // A zero-length slot at the chosen horizon bound.
                slot = new TimeInterval(horizon.getLower(), horizon.getLower());
            } else {
                slot = new TimeInterval(horizon.getUpper(), horizon.getUpper());
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("horizon of task is " + horizon);
            logger.debug("slot of task is " + slot);
        }

        // A null slot means no feasible interval, reported as status FAILURE with a message.
        if (slot != null) {
            final long start = slot.getLower();
            final long end = slot.getUpper();
            final PlacementResult result = new DefaultPlacementResult(PlacementResult.SUCCESS);
            result.setStart(start);
            result.setEnd(end);
            // The result carries the objective quantity, while updateStateVariables reads
            // task.getQuantity().
            result.setQuantity(quantity);
            result.setResource(resource);
            return result;
        }
        final String comment = "Placement failed for " + operator.getLocator()
                + " in horizon " + horizon.toString() + ".";
        return new DefaultPlacementResult(PlacementResult.FAILURE, comment);
    } // end place

    @Override
    public void validate(final IPolicyContainer policyContainer) {
        super.validate(policyContainer);
        final Resource resource = (Resource) policyContainer;
        final FloatState capacity = getFloatState(resource, CAPACITYSTATE_KEY);
        // A resource without a "Capacity" float state is rejected at validation rather than at
        // placement.
        if (capacity == null) {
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
}
