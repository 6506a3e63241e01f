/*
 * Schedules a Switch task that moves a resource to a target mode, and applies that switch to the
 * resource. place accepts only tasks of type Switch. It reads the resource's timeout bound as the
 * duration and the task's targetMode objective, then puts the block at one edge of the horizon
 * with quantity 0. updateStateVariables records targetMode on the resource's Position string state
 * at the placed end time and sets the resource's mode parameter at once. Each of these methods
 * reads targetMode from its own task rather than relying on an earlier call.
 */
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

public class SimpleSwitchPlacement extends AbstractPlacement {
    private static final long serialVersionUID = 3L;
    /**
     * evaluateBounds sets this from the resource's timeout bound, and place uses it as the length
     * of the switch.
     */
    protected long           duration;
    protected String           targetMode;

    /**
     * A missing or unreadable timeout is rewrapped with the policy name and resource id. validate
     * relies on this to reject such a resource before planning.
     */
    protected void evaluateBounds(final Resource resource) {
        try {
            duration = getDurationBound(resource, "timeout");
        } catch (DataModelException e) {
            DataModelException rspe = new DataModelException(
                    "Error in placement policy $policyName while reading bounds of resource $resourceId",
                    "datamodel.boundsRead", e);
            rspe.addProperty("policyName", this.getName());
            rspe.addProperty("resourceId", resource.getId());
            throw rspe;
        }
    }

    public void evaluateObjectives(final Task t) {
        try {
            targetMode = getStringObjective(t, "targetMode");
        } catch (DataModelException e) {
            DataModelException rspe = new DataModelException(
                    "Error in placement policy $policyName while reading objectives of task $taskId",
                    "datamodel.objectivesRead", e);
            rspe.addProperty("policyName", this.getName());
            rspe.addProperty("taskId", t == null ? "null" : t.getId());
            throw rspe;
        }
    }

    @Override
    public void updateStateVariables(final Task orderToAdd, final Resource resource,
                                     final PlacementResult pr) {
        // targetMode is read again so the state change matches this task even if another task was
        // placed in between.
        evaluateObjectives(orderToAdd);
        // The cast throws ClassCastException if Position is not a string state. The new mode takes
        // effect at the result's end, once the switch is finished.
        StringState state =  (StringState)resource.getStateVariableBy("Position");
        createAndAddStringChange(orderToAdd, pr.getEnd(), state , targetMode);
        // Verify if targetMode is defined in list of allowed values
        Parameter param = resource.getParameterBy("values"); 
        // The allowed-values check is a string containment test on the parameter value, and it
        // only logs a warning. The state change above has already been added in either case.
        if(param != null) {
            if(! param.getValueAsString().contains(targetMode)) {
                logger.warn("targetMode " + targetMode + " is not defined in list of allowed values of resource "+resource.getId()+"!");
            }
        }
        else
        {
            logger.warn("No list of allowed values of resource "+resource.getId()+"!");
        }
        // Update resource parameter mode
        final SetParameterCommand command = new SetParameterCommand();
        command.setElement(resource);
        command.setParameterId("mode");
        command.setParameterValue(targetMode);
        command.doCommand();
    }

    @Override
    public PlacementResult place(Task t, Resource r, TimeInterval horizon,
                                 CalendarPolicy workCalendarObject,
                                 WorkCalendar workCalendarDefinition) {
        String type = t.getType();
        // Any type other than Switch throws an RSPException carrying the type and class name,
        // before the direction objective is read.
        if(!type.equals("Switch")) {
            RSPException e = new RSPException( "Type " + type + " is not defined for tasks in policy "
                    + this.getClass().getSimpleName(),
                    "rsp.task.typeNotDefined");
            e.addProperty("type", type);
            e.addProperty("className", this.getClass().getSimpleName());
            throw e;
        }
        String direction = getStringObjective(t, "direction");
        return place(t, r, horizon, direction, workCalendarObject, workCalendarDefinition);
    }

    @Override
    public PlacementResult place(Task t, Resource r, TimeInterval horizon,
                                 String direction, CalendarPolicy workCalendarObject,
                                 WorkCalendar workCalendarDefinition) {
        final long start;
        final long end;
        // Bounds are read before objectives, so a missing timeout is reported ahead of a missing
        // targetMode.
        evaluateBounds(r);
        evaluateObjectives(t);
        // A backward switch ends at the horizon upper bound. For example, upper
        // 1000 and timeout 60 give [940, 1000].
        if (direction.equals("backward")) {
            end = horizon.getUpper();
            start = end - duration;
        } else {
            start = horizon.getLower();
            end = start + duration;
        }
        // Compute result
        final PlacementResult result = new DefaultPlacementResult(PlacementResult.SUCCESS);
        result.setStart(start);
        result.setEnd(end);
        result.setResource(r);
        // A switch uses no quantity, and no capacity or calendar check is made, so the result is
        // always SUCCESS.
        result.setQuantity(0.0);
        return result;
    }

    @Override
    public void validate(final IPolicyContainer policyContainer) {
        super.validate(policyContainer);
        final Resource resource = (Resource) policyContainer;
        evaluateBounds(resource);
    }

}
