package com.weltavex.core.planning.policy.placement;

import com.weltavex.core.base.command.SetParameterCommand;
import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.stateVariable.StringState;
import com.weltavex.core.planning.policy.CalendarPolicy;
import com.weltavex.core.planning.policy.PlacementResult;

/**
 * <p>
 * Tasks types:
 * <ul>
 * <li> Switch with bounds 'timeout' and objective 'targetMode'
 * <li> PreWait with bound 'preWait'
 * <li> PostWait with bound 'postWait'
 * </ul>
 */
public class SimpleAktorPlacement extends AbstractPlacement {

    private static final long serialVersionUID = 1L;

    public SimpleAktorPlacement() {
    }

    /**
     * Set by evaluateBounds. A task type outside the three listed leaves the previous value
     * unchanged.
     */
    protected long duration;
    protected String targetMode;

    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    // - - - - -   bounds
    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    /**
     * Read the duration bound belonging to the given task type.
     * 
     * @param resource
     *            resource to use
     * @param taskType
     *            task type whose bound is read
     */
    protected void evaluateBounds(final Resource resource, final String taskType) {
        try {
            // Each task type reads its own bound, and only the bound of the current type has to
            // exist.
            if (taskType.equals("Switch")) {
                duration = getDurationBound(resource, "timeout");
            } else if (taskType.equals("PreWait")) {
                duration = getDurationBound(resource, "preWait");
            } else if (taskType.equals("PostWait")) {
                duration = getDurationBound(resource, "postWait");
            }
        } catch (final DataModelException e) {
            final DataModelException _e =
                    new DataModelException("Error in placement policy $policyName while reading bounds of resource $resourceId", "datamodel.boundsRead", e);
            _e.addProperty("policyName", getName());
            _e.addProperty("resourceId", resource.getId());
            throw _e;
        }
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    // - - - - -   objectives
    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    /**
     * Read objective 'targetMode'.
     * 
     * @param task
     *            task to use
     */
    public void evaluateObjectives(final Task task) {
        try {
            // Only Switch carries a targetMode; for other types the field keeps its old value.
            if (task.getType().equals("Switch")) { // if we have a switch task we read objective
                targetMode = getStringObjective(task, "targetMode");
            }
        } catch (final DataModelException e) {
            final DataModelException _e =
                    new DataModelException("Error in placement policy $policyName while reading objectives of task $taskId", "datamodel.objectivesRead", e);
            _e.addProperty("policyName", getName());
            _e.addProperty("taskId", task == null ? "null" : task.getId());
            throw _e;
        }
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    // - - - - -   state variables
    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    /**
     * If task type is Switch we update state variable 'Mode'
     * 
     * @param task
     *            task to use
     * @param resource
     *            resource to use
     * @param placementResult
     *            final result
     */
    @Override
    public void updateStateVariables(final Task task, final Resource resource, final PlacementResult placementResult) {
        // read task parameters ie objectives
        evaluateObjectives(task);

        if (task.getType().equals("Switch")) {
            // mode
            final StringState modeState = (StringState) resource.getStateVariableBy("Mode");

            // create change
            createAndAddStringChange(task, placementResult.getEnd(), modeState, targetMode);

            // check if mode name is defined in list
            final Parameter param = resource.getParameterBy("values");
            if (param != null) {
                // contains is a substring test on the whole parameter text, so a partial name also
                // passes. A mismatch only logs a warning and never stops the change.
                if (!param.getValueAsString().contains(targetMode)) {
                    logger.warn(new StringBuilder().append("targetMode ").append(targetMode).append(" is not defined in list of allowed values of resource ").append(
                            resource.getId()).append("!").toString());
                }
            } else {
                logger.warn(new StringBuilder().append("No list of allowed values of resource ").append(resource.getId()).append("!").toString());
            }

            // execute set parameter command immediately
            final SetParameterCommand cmdSetMode = new SetParameterCommand();
            cmdSetMode.setElement(resource);
            cmdSetMode.setParameterId("mode");
            cmdSetMode.setParameterValue(targetMode);
            // This changes the resource parameter "mode" right away, during the state update and
            // not at the task time.
            cmdSetMode.doCommand();
        }
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    // - - - - -   place
    // - - - - - - - - - - - - - - - - - - - - - - - - - -
    @Override
    public PlacementResult place(final Task task, final Resource resource, final TimeInterval interval, final CalendarPolicy calendarPolicy,
            final WorkCalendar workCalendar) {
        // check type at first
        final String taskType = task.getType();
        // Unknown types throw here, before the direction objective is read.
        if (!taskType.equals("Switch") && !taskType.equals("PreWait") && !taskType.equals("PostWait")) {
            final RSPException rspEx =
                    new RSPException(new StringBuilder().append("Type ").append(taskType).append(" is not defined for tasks in policy ").append(
                            getClass().getSimpleName()).toString(), "rsp.task.typeNotDefined");
            rspEx.addProperty("type", taskType);
            rspEx.addProperty("className", getClass().getSimpleName());
            throw rspEx;
        }

        return place(task, resource, interval, getStringObjective(task, "direction"), calendarPolicy, workCalendar);
    }

    /**
     * Start placement here.
     */
    @Override
    public PlacementResult place(final Task task, final Resource resource, final TimeInterval interval, final String temporalDirection,
            final CalendarPolicy calendarPolicy, final WorkCalendar workCalendar) {
        // read bounds incl. task type
        evaluateBounds(resource, task.getType());
        // read objectives
        evaluateObjectives(task);

        // - - - place

        // get start for scheduling backward or forward
        long start;
        // backward
        if (temporalDirection.equals("backward")) {
            start = interval.getUpper();
        } // forward
        else {
            start = interval.getLower();
        }

        // create placement result
        final PlacementResult result = new DefaultPlacementResult(PlacementResult.SUCCESS);
        result.setStart(start);
        result.setEnd(start + duration);
        // set resource
        result.setResource(resource);
        // set quantity
        result.setQuantity(0);

        return result;
    }

    /**
     * Check if all necessary bounds are set for all task types.
     */
    @Override
    public void validate(final IPolicyContainer policyContainer) {
        // validate IPolicy
        super.validate(policyContainer);

        // validate necessary bounds ( for variable task type)
        final Resource resource = (Resource) policyContainer;
        // All three bounds must exist on the resource, even if only one task type is ever placed
        // on it.
        final String[] taskTypes = { "Switch", "PreWait", "PostWait" };
        for (final String taskType : taskTypes) {
            evaluateBounds(resource, taskType);
        }
    }
}
