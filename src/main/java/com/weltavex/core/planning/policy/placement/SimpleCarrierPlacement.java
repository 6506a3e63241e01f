/*
 * Places carrier tasks of type Setup, Produce, Consume and Use on a resource with a boolean Mode
 * and a float Capacity state variable. place refuses backward planning, checks that both state
 * variables exist, reads the quantity and duration objectives into fields, and hands off by task
 * type to a helper. That helper finds a start through Mode and, for Produce and Consume, Capacity,
 * then sets the end to start plus duration. updateStateVariables, given that result, applies the
 * changes: Setup turns Mode true at its start, Produce adds its quantity at start, Consume removes
 * it and turns Mode false at its end, and Use changes nothing. Setup alone needs Mode false, and
 * leaves it true for the others.
 */
package com.weltavex.core.planning.policy.placement;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.stateVariable.BooleanState;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.i18n.RSPMessages;
import com.weltavex.core.planning.policy.CalendarPolicy;
import com.weltavex.core.planning.policy.PlacementResult;

/**
 * {@link SimpleCarrierPlacement} implements the placement policy for Carriers.
 * <p>
 * To place a {@link Task}, it
 * <ul>
 * <li>accesses the {@link Resource}'s Mode and Capacity state variables;
 * <li>reads from the {@link Task} the objectives quantity and duration.
 * </ul>
 * </p>
 * The {@link SimpleCarrierPlacement} updates the {@link Resource}'s Mode and Capacity state variables in 'updateStateVariables'.
 * 
 */
public class SimpleCarrierPlacement extends AbstractPlacement {

    private static final long serialVersionUID = 1L;

    /**
     * Names of the resource state variables and task objectives this policy looks up.
     */
    public static final String SVAR_MODE = "Mode";
    public static final String SVAR_CAPACITY = "Capacity";
    public static final String OBJ_QUANTITY = "quantity";
    public static final String OBJ_DURATION = "duration";
    public static final String TTYPE_SETUP = "Setup";

    /**
     * Written by evaluateObjectives and read by the place helpers within one place call;
     * updateStateVariables takes the quantity from the placement result instead.
     */
    protected double quantity;
    protected long duration;

    /**
     * Read from the {@link Task} the objectives 'quantity' and 'duration'.
     * 
     * @param task
     *            the {@link Task} to be placed
     */
    public void evaluateObjectives(final Task task) {
        // Both objectives are read for every task type, so Setup and Use tasks must carry a
        // quantity too. A failure is rethrown as a DataModelException with the policy name and
        // task id.
        try {
            quantity = getFloatObjective(task, OBJ_QUANTITY);
            // The duration is a long that each helper adds directly to its start.
            duration = getDurationObjective(task, OBJ_DURATION);
        } catch (final DataModelException e) {
            final DataModelException _e =
                    new DataModelException("Error in placement policy $policyName while reading objectives of task $taskId", "datamodel.objectivesRead", e);
            _e.addProperty("policyName", getName());
            _e.addProperty("taskId", task == null ? "null" : task.getId());
            throw _e;
        }
    }

    /**
     * Verify that the {@link Resource} has the needed state variables.
     * 
     * @param resource
     *            the {@link Resource} to be used for the {@link Task} placement
     * @throws RSPException
     */
    public void evaluateBounds(final Resource resource) {
        // Only checks that Capacity and Mode are present; no bound values are read. A missing one
        // raises an RSPException naming the element type, id and resource.
        try {
            {
                final FloatState sVarCapacity = (FloatState) resource.getStateVariableMap().get(SVAR_CAPACITY);
                if (sVarCapacity == null) {
                    final RSPException _e = new RSPException("Element $element with id $id not found on $parent with id $parentId", "datamodel.secondaryElementNotFound");
                    _e.addProperty("element", FloatState.class.getSimpleName());
                    _e.addProperty("id", SVAR_CAPACITY);
                    _e.addProperty("parent", Resource.class.getSimpleName());
                    _e.addProperty("parentId", resource.getId());
                    throw _e;
                }
            }
            {
                final BooleanState sVarMode = (BooleanState) resource.getStateVariableMap().get(SVAR_MODE);
                if (sVarMode == null) {
                    final RSPException _e = new RSPException("Element $element with id $id not found on $parent with id $parentId", "datamodel.secondaryElementNotFound");
                    _e.addProperty("element", BooleanState.class.getSimpleName());
                    _e.addProperty("id", SVAR_MODE);
                    _e.addProperty("parent", Resource.class.getSimpleName());
                    _e.addProperty("parentId", resource.getId());
                    throw _e;
                }
            }
        } catch (final DataModelException e) {
            final DataModelException _e =
                    new DataModelException("Error in placement policy $policyName while reading bounds of resource $resourceId", "datamodel.boundsRead", e);
            _e.addProperty("policyName", getName());
            _e.addProperty("resourceId", resource.getId());
            throw _e;
        }
    }

    @Override
    public PlacementResult place(final Task task, final Resource resource, final TimeInterval interval, final CalendarPolicy calendarPolicy,
            final WorkCalendar workCalendar) {
        return place(task, resource, interval, getStringObjective(task, "direction"), calendarPolicy, workCalendar);
    }

    /**
     * Order matters: the backward check first, then evaluateBounds so the helpers' map lookups
     * find both state variables, then evaluateObjectives so quantity and duration hold this task's
     * values before dispatch.
     */
    @Override
    public PlacementResult place(final Task task, final Resource resource, final TimeInterval interval, final String temporalDirection,
            final CalendarPolicy calendarPolicy, final WorkCalendar workCalendar) {
        // Backward planning is refused with status FAILURE, before any bounds or objectives are read.
        if (temporalDirection.equals("backward")) {
            final String errMsg = new StringBuilder().append("Policy ").append(getClass().getSimpleName()).append(" cannot be used for backward planning.").toString();
            logger.error(errMsg);
            return new DefaultPlacementResult(PlacementResult.FAILURE, errMsg);
        }

        // - - -
        if (logger.isDebugEnabled()) {
            logger.info(new StringBuilder().append("try to place ").append(task.getId()).append(" of order ").append(task.getTopLevelWorkflow().getId()).append(
                    " to resource ").append(resource.getId()).toString());
        }
        // Read resource bounds needed by the policy
        evaluateBounds(resource);

        // Read task objectives needed by the policy
        evaluateObjectives(task);

        // - - - place

        final String taskType = task.getType();
        // These four types are accepted. Any other type fails here with status FAILURE, while
        // updateStateVariables throws for it instead.
        if (taskType.equals("Setup")) {
            return placeSetup(task, resource, interval);
        } else if (taskType.equals("Produce")) {
            return placeProduce(task, resource, interval);
        } else if (taskType.equals("Consume")) {
            return placeConsume(task, resource, interval);
        } else if (taskType.equals("Use")) {
            return placeUse(task, resource, interval);
        } else {
            logger.error(new StringBuilder().append("Unknown Task type ").append(taskType).append(" for Task ").append(task.getLocator().toString()).toString());
            return new DefaultPlacementResult(PlacementResult.FAILURE);
        }
    }

    /**
     * Dispatches on the same four types as place; the helpers take start, end and quantity from
     * the result, not from the fields.
     */
    @Override
    public void updateStateVariables(final Task task, final Resource resource, final PlacementResult placementResult) {
        // - - -

        // update state variables
        final String taskType = task.getType();
        if (taskType.equals("Setup")) {
            updateStateVariablesForSetup(task, resource, placementResult);
        } else if (taskType.equals("Produce")) {
            updateStateVariablesForProduce(task, resource, placementResult);
        } else if (taskType.equals("Consume")) {
            updateStateVariablesForConsume(task, resource, placementResult);
        } else if (taskType.equals("Use")) {
            updateStateVariablesForUse(task, resource, placementResult);
        } else {
            // unknown task type
            throw RSPMessages.newRspMsgEx(new StringBuilder().append("Unknown Task type ").append(taskType).append(" for Task ").append(task.getLocator().toString())
                    .toString());
        }
    }

    /**
     * Searches from the interval's lower bound; unlike other policies, the interval itself is not
     * changed.
     */
    private PlacementResult placeSetup(final Task task, final Resource resource, final TimeInterval interval) {
        final long lower = interval.getLower();

        // Latest start such that Mode is false.
        final BooleanState stateMode = (BooleanState) resource.getStateVariableMap().get(SVAR_MODE);
        final long latestStart = stateMode.getLatestStart(lower, Boolean.FALSE);
        // Long.MAX_VALUE means no start was found; it is checked before duration is added to it.
        if (latestStart == Long.MAX_VALUE) {
            logger.error(new StringBuilder().append("Could not place task ").append(task.getLocator()).append(" as failed to find latest start on ").append(
                    stateMode).toString());
            return new DefaultPlacementResult(PlacementResult.FAILURE);
        }

        // - - - - -
        final long earliestEnd = latestStart + duration;

        // The quantity objective is passed through although Setup's state change involves only
        // Mode.
        final PlacementResult result = new DefaultPlacementResult(PlacementResult.SUCCESS);
        result.setStart(latestStart);
        result.setEnd(earliestEnd); // Earliest end using duration
        result.setQuantity(quantity);

        return result;
    }

    private PlacementResult placeProduce(final Task task, final Resource resource, final TimeInterval interval) {
        final long lower = interval.getLower();

        // Latest start such that Mode is true.
        final BooleanState stateMode = (BooleanState) resource.getStateVariableMap().get(SVAR_MODE);
        // The capacity search below begins where this mode search ended, not at the interval's
        // lower bound, so both conditions feed one start.
        final long latestJustifiedStart = stateMode.getLatestStart(lower, Boolean.TRUE);
        if (latestJustifiedStart == Long.MAX_VALUE) {
            logger.error(new StringBuilder().append("Could not place task ").append(task.getLocator()).append(" as failed to find latest start on ").append(
                    stateMode).toString());
            return new DefaultPlacementResult(PlacementResult.FAILURE);
        }

        // Latest start such that Capacity >= quantity.
        final FloatState stateCapacity = (FloatState) resource.getStateVariableMap().get(SVAR_CAPACITY);
        final long latestStart = stateCapacity.getLatestStart(latestJustifiedStart, Double.valueOf(quantity));
        if (latestStart == Long.MAX_VALUE) {
            logger.error(new StringBuilder().append("Could not place task ").append(task.getLocator()).append(" as failed to find latest start for quantity ").append(
                    quantity).append(" on ").append(stateCapacity).toString());
            return new DefaultPlacementResult(PlacementResult.FAILURE);
        }

        // - - - - -
        final long earliestEnd = latestStart + duration;

        final PlacementResult result = new DefaultPlacementResult(PlacementResult.SUCCESS);
        result.setStart(latestStart);
        result.setEnd(earliestEnd); // Earliest end using duration
        result.setQuantity(quantity);

        return result;
    }

    private PlacementResult placeConsume(final Task task, final Resource resource, final TimeInterval interval) {
        final long lower = interval.getLower();

        // Latest start such that Mode is true.
        final BooleanState stateMode = (BooleanState) resource.getStateVariableMap().get(SVAR_MODE);
        // Same mode-then-capacity chain as Produce.
        final long latestJustifiedStart = stateMode.getLatestStart(lower, Boolean.TRUE);
        if (latestJustifiedStart == Long.MAX_VALUE) {
            logger.error(new StringBuilder().append("Could not place task ").append(task.getLocator()).append(" as failed to find latest start on ").append(
                    stateMode).toString());
            return new DefaultPlacementResult(PlacementResult.FAILURE);
        }

        // Latest start such that Capacity >= -quantity
        final FloatState stateCapacity = (FloatState) resource.getStateVariableMap().get(SVAR_CAPACITY);
        // The search value is the negated quantity: for quantity 5 it asks for Capacity of at
        // least -5, and updateStateVariablesForConsume later adds -5 at the end.
        final long latestStart = stateCapacity.getLatestStart(latestJustifiedStart, Double.valueOf(-quantity));
        if (latestStart == Long.MAX_VALUE) {
            logger.error(new StringBuilder().append("Could not place task ").append(task.getLocator()).append(" as failed to find latest start for quantity ")
                    .append(-quantity).append(" on ").append(stateCapacity).toString());
            return new DefaultPlacementResult(PlacementResult.FAILURE);
        }

        // - - - - -
        final long earliestEnd = latestStart + duration;

        final PlacementResult result = new DefaultPlacementResult(PlacementResult.SUCCESS);
        result.setStart(latestStart);
        result.setEnd(earliestEnd); // Earliest end using duration
        result.setQuantity(quantity);

        return result;
    }

    private PlacementResult placeUse(final Task task, final Resource resource, final TimeInterval interval) {
        final long lower = interval.getLower();

        // Latest start such that Mode is true.
        final BooleanState stateMode = (BooleanState) resource.getStateVariableMap().get(SVAR_MODE);
        // Use needs only Mode true and checks no capacity.
        final long latestStart = stateMode.getLatestStart(lower, Boolean.TRUE);
        if (latestStart == Long.MAX_VALUE) {
            logger.error(new StringBuilder().append("Could not place task ").append(task.getLocator()).append(" as failed to find latest start on ").append(
                    stateMode).toString());
            return new DefaultPlacementResult(PlacementResult.FAILURE);
        }

        // - - - - -
        final long earliestEnd = latestStart + duration;

        // Length comes from the duration objective alone; updateStateVariables does nothing with
        // this result.
        final PlacementResult result = new DefaultPlacementResult(PlacementResult.SUCCESS);
        result.setStart(latestStart);
        result.setEnd(earliestEnd); // Earliest end using duration
        result.setQuantity(quantity);

        return result;
    }

    /**
     * Mode turns true at the Setup's start, not its end, so later Produce, Consume or Use searches
     * may find Mode true from that start onward.
     */
    private void updateStateVariablesForSetup(final Task task, final Resource resource, final PlacementResult placementResult) {
        final long start = placementResult.getStart();

        final BooleanState stateMode = (BooleanState) resource.getStateVariableMap().get(SVAR_MODE);
        // Mode := TRUE
        createAndAddBooleanChange(task, start, stateMode, true);
    }

    /**
     * Added at the start, so the capacity counts from the moment the Produce begins.
     */
    private void updateStateVariablesForProduce(final Task task, final Resource resource, final PlacementResult placementResult) {
        final long start = placementResult.getStart(); // The assumption is that the start is justified.
        final double quantity = placementResult.getQuantity();

        final FloatState stateCapacity = getFloatState(resource, SVAR_CAPACITY);
        // Capacity :+ quantity
        createAndAddFloatChange(task, start, stateCapacity, quantity);
    }

    /**
     * Both changes happen at the Consume's end: for quantity 5 the capacity drops by 5 then and
     * Mode turns false, which a later Setup requires.
     */
    private void updateStateVariablesForConsume(final Task task, final Resource resource, final PlacementResult placementResult) {
        final long end = placementResult.getEnd();
        final double quantity = placementResult.getQuantity();

        final FloatState stateCapacity = (FloatState) resource.getStateVariableMap().get(SVAR_CAPACITY);
        // Capacity :- quantity
        createAndAddFloatChange(task, end, stateCapacity, -quantity);

        final BooleanState stateMode = (BooleanState) resource.getStateVariableMap().get(SVAR_MODE);
        // Mode := FALSE
        createAndAddBooleanChange(task, end, stateMode, false);
    }

    /**
     * A Use task changes no state variable, so it never alters what later placements on this
     * resource see.
     */
    private void updateStateVariablesForUse(final Task task, final Resource resource, final PlacementResult placementResult) {
        // Nothing to do.
    }

    /**
     * Checks only that both state variables exist, through evaluateBounds; objectives belong to
     * tasks and are not checked here.
     */
    @Override
    public void validate(final IPolicyContainer policyContainer) {
        // validate IPolicy
        super.validate(policyContainer);

        // validate necessary bounds
        evaluateBounds((Resource) policyContainer);
    }
}
