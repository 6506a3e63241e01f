/*
 * Places a task as a fixed-length block at one edge of a horizon and records its effect on a
 * resource's float capacity state. place reads the quantity and duration objectives into shared
 * fields, then builds a result starting at the horizon's lower bound or ending at its upper bound,
 * without any calendar or capacity check. updateStateVariables later turns the placed task's own
 * start, end and quantity into capacity changes chosen by task type.
 */
package com.weltavex.core.planning.policy.placement;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.planning.policy.CalendarPolicy;
import com.weltavex.core.planning.policy.PlacementResult;

public class SimplePlacement extends AbstractPlacement {
    private static final long serialVersionUID = 1L;
    /**
     * These keys name the resource's capacity state and the task's quantity and duration
     * objectives. They are static but not final, so reassigning one changes every instance.
     */
    @Deprecated
    private static String     CAPACITYSTATE_KEY = "Capacity";
    @Deprecated
    private static String     QUANTITY_KEY      = "quantity";
    @Deprecated
    private static String     DURATION_KEY      = "duration";

    protected FloatState      capacity;
    protected double          quantity;
    protected long            duration;

    public void evaluateObjectives(final Task t) {
        try {
            quantity = getFloatObjective(t, QUANTITY_KEY);
            duration = getDurationObjective(t, DURATION_KEY);
        } catch (DataModelException e) {
            // The read error is rewrapped with the policy name and the task id, or the text "null"
            // when the task is null, to fill the message template.
            DataModelException rspe = new DataModelException(
                    "Error in placement policy $policyName while reading objectives of task $taskId",
                    "datamodel.objectivesRead", e);
            rspe.addProperty("policyName", this.getName());
            rspe.addProperty("taskId", t == null ? "null" : t.getId());
            throw rspe;
        }
    }

    public void evaluateBounds(final Resource resource) {
    }

    @Override
    public void updateStateVariables(final Task task, final Resource resource,
                                     final PlacementResult pr) {
        // retrieve capacity
        capacity = getFloatState(resource, CAPACITYSTATE_KEY);

        // get times and quantity
        long orderStart = task.getStart();
        long orderEnd = task.getEnd();
        // This local hides the quantity field, so state changes use the task's stored quantity,
        // not the objective read in place.
        double quantity = task.getQuantity();

        final String type = task.getType();
        // Use, Setup and Wait hold capacity only over [start, end]: quantity 3 on [10, 20] adds 3
        // at 10 and removes it at 20. Produce adds the quantity at the end and Consume removes it
        // at the start, both for good. Any other type changes nothing.
        if (type.equals("Use") || type.equals("Setup")) {
            // create state changes
            createAndAddFloatChange(task, orderStart, capacity, quantity);
            createAndAddFloatChange(task, orderEnd, capacity, -quantity);
        } else if (type.equals("Wait")) {
            // create state changes
            createAndAddFloatChange(task, orderStart, capacity, quantity);
            createAndAddFloatChange(task, orderEnd, capacity, -quantity);
        } else if (type.equals("Produce")) {
            // create state changes
            createAndAddFloatChange(task, orderEnd, capacity, quantity);
        } else if (type.equals("Consume")) {
            createAndAddFloatChange(task, orderStart, capacity, -quantity);
        } else {
            // Nothing to do
        }
    }

    @Override
    public PlacementResult place(Task t, Resource r, TimeInterval horizon,
                                 CalendarPolicy workCalendarObject,
                                 WorkCalendar workCalendarDefinition) {
        String direction = getStringObjective(t, "direction");
        return place(t, r, horizon, direction, workCalendarObject, workCalendarDefinition);
    }

    @Override
    public PlacementResult place(Task t, Resource r, TimeInterval horizon,
                                 String direction, CalendarPolicy workCalendarObject,
                                 WorkCalendar workCalendarDefinition) {
        // Evaluate objectives
        evaluateObjectives(t);
        evaluateBounds(r);
        long start = 0;
        long end = 0;
        // Any direction other than "backward" is handled as forward. For example, horizon [100,
        // 500] with duration 50 gives [450, 500] backward and [100, 150] otherwise.
        if (direction.equals("backward")) {
            start = horizon.getUpper() - duration;
            end = horizon.getUpper();
        } else {
            start = horizon.getLower();
            end = start + duration;
        }
        // Deal with effect of WAIT tasks on durations
        if (direction.equals("forward") && t.getType().equals("Wait")) {
            duration = 9223372036854775806L - start;
            end = start + duration;
        }
        // Compute result
        final PlacementResult result = new DefaultPlacementResult(PlacementResult.SUCCESS);
        result.setStart(start);
        result.setEnd(end);
        result.setQuantity(quantity);
        result.setResource(r);
        return result;
    }

    @Override
    public void validate(final IPolicyContainer policyContainer) {
        super.validate(policyContainer);
        final Resource resource = (Resource) policyContainer;
        // evaluateBounds is empty here, so validation adds only the cast, which throws
        // ClassCastException when the container is not a Resource.
        evaluateBounds(resource);
    }

}
