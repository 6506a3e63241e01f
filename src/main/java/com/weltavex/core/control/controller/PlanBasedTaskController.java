/*
 * Drives one Task toward execution by deciding, at a given time, whether it may start, and then
 * submitting a SetToStartedCommand to the control handler. execute(long) checks the expected start
 * time, the parent workflow's ordering rules, the resource's ExecutionPolicy and the mapped
 * ExecutionState in that order, and returns at the first failed check. The policy is fetched
 * lazily from the task's resource under the key "ExecutionPolicy" and is shared with the sibling
 * scan, which rebinds it to each sibling and then back to this task. Equality and hashing use the
 * task, resource and top-level workflow ids, and ordering is by expected start time.
 */
package com.weltavex.core.control.controller;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.SetToStartedCommand;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.control.policy.ExecutionPolicy;
import com.weltavex.core.control.policy.execution.ExecutionState;

import java.util.List;

public class PlanBasedTaskController extends AbstractPlanBasedController implements TaskController {
    private static final long serialVersionUID = 1L;

    /**
     * setTask must be called before execute, getState, equals or hashCode, since they all
     * dereference this task.
     */
    private Task task;

    /**
     * Set true by execute when the task is submitted or lies outside the startable range; nothing
     * in this class sets it back to false, and the parent workflow controller reads it through
     * couldExecute().
     */
    private boolean couldExecute = false;

    /**
     * Being transient, it is null after deserialization and is fetched again from the task's
     * resource on first use.
     */
    private transient ExecutionPolicy executionPolicy;

    /**
     * Has an empty body, so scheduling a task controller has no effect.
     */
    @Override
    public void schedule() {


    }

    @Override
    public void execute() {
        execute(System.currentTimeMillis());
    }

    @Override
    public void execute(long currentTime) {
        PlanningState myState = task.getState();

        // Enum compareTo follows declaration order, so this branch covers PLANNED up to but not
        // including STARTED; any other state only marks the controller as able to execute, without
        // submitting a command.
        if (myState.compareTo(PlanningState.PLANNED)>=0 && myState.compareTo(PlanningState.STARTED)<0){
            if (getExpectedStartTime()>currentTime) {
                return;
            }

            // Each early return leaves couldExecute at its previous value.
            if (!arePreconditionsFulfilled(task)) {
                return;
            }

            // On first use the policy is fetched and bound to this task;
            // canPerformParallelStartExecution rebinds it to this task when it finishes, so the
            // binding still holds here.
            if (executionPolicy == null) {
                executionPolicy = (ExecutionPolicy) task.getResource().getPolicyBy("ExecutionPolicy");
                executionPolicy.setTask(task);
            }
            if (!executionPolicy.isSchedulable(task))
                return;

            // getExecutionState gives EXECUTABLE only for PLANNED, through isExecutable, so any
            // other state stops here.
            if(!getExecutionState().equals(ExecutionState.EXECUTABLE))
                return;
            couldExecute = true;

            // Starting is handed to the control handler as a command rather than changing the task
            // state directly.
            SetToStartedCommand command = new SetToStartedCommand();
            command.setTask(getTask());

            RSPContainerHelper.getControlHandler(true).addCommand(command);
        }
        else {
            couldExecute = true;
        }
    }


    protected ExecutionState getExecutionState() {
        PlanningState state = task.getState();

        switch (state) {
            case CREATED:
                return ExecutionState.BLOCKED;
            case PLANNING:
                return ExecutionState.BLOCKED;
            case PLANNED:
                if (isExecutable()){
                    return ExecutionState.EXECUTABLE;
                }
                else {
                    return ExecutionState.BLOCKED;
                }

            case STARTED:
                return ExecutionState.RUNNING;
            case EXECUTION:
                return ExecutionState.RUNNING;
            case WARNING:
                return ExecutionState.RUNNING;
            case EXECUTED:
                return ExecutionState.EXECUTED;
            case ERROR:
                return ExecutionState.EXECUTED;
            case STOPPED:
                return ExecutionState.STOPPED;
            case CLOSED:
                return ExecutionState.EXECUTED;
            // An unlisted constant logs an error and falls through to the BLOCKED return below.
            default:
                logger.error("Wrong state: "+state);
        }
        return ExecutionState.BLOCKED;

    }

    protected boolean isExecutable() {
        if (task.getState()!=PlanningState.PLANNED){
            return false;
        }
        return true;
    }

    /**
     * Dispatches on the parent workflow's time ordering and passes the parent's "direction"
     * objective to the series, group, collection and parallel-start checks; the parent and that
     * objective must exist, and the objective must be a StringParameter. Center and End orderings,
     * with or without Calendar, add no condition, and an unrecognized ordering logs an error and
     * returns false.
     */
    private boolean arePreconditionsFulfilled(Task task) {

        Workflow parent = task.getParent();
        String currentSequenceMode = parent.getTimeOrdering();
        StringParameter direction = (StringParameter) parent
                        .getObjectiveBy("direction");
        String directionValue = direction.getValue();

        if (currentSequenceMode.equals("Series")) {
            return canPerformSeriesExecution(task, parent, directionValue);

        } else if (currentSequenceMode.equals("Group")) {
            return canPerformGroupExecution(task, parent, directionValue);

        } else if (currentSequenceMode.equals("Start")
                || currentSequenceMode.equals("StartCalendar")) {
            return canPerformParallelStartExecution(task, parent, directionValue, currentSequenceMode);

        } else if (currentSequenceMode.equals("Center")
                || currentSequenceMode.equals("End")
                || currentSequenceMode.equals("CenterCalendar")
                || currentSequenceMode.equals("EndCalendar")) {
            return true;

        } else if (currentSequenceMode.equals("Collection")) {
            return canPerformCollectionExecution(task, parent, directionValue);
        }
        logger.error("Iteration did not finish as expected from workflow structure!");
        return false;
    }


    /**
     * Every sibling, this task included, must already be started or be schedulable; an empty list
     * gives true. The shared policy is bound back to this task afterwards.
     */
    private boolean canPerformParallelStartExecution(WorkflowElement childTask,
                                                     Workflow parentWorkflow, String direction, String currentTimeOrdering) {
        // Every element of the parent is cast to Task, so the parent must hold only tasks here.
        List<WorkflowElement> nextElements = parentWorkflow.getElements();

        boolean canPerformNext = true;
        if (executionPolicy==null) {
            executionPolicy = (ExecutionPolicy) task.getResource().getPolicyBy("ExecutionPolicy");
        }
        for (WorkflowElement nextElement : nextElements) {
            logger.info(nextElement.getId()+" for parallel planning");
            Task nextTask = (Task) nextElement;
            executionPolicy.setTask(nextTask);

            // With sibling A started and sibling B not schedulable, the result turns false and
            // stays false through &=, yet the loop still visits and logs the rest.
            canPerformNext &= nextTask.getState().compareTo(PlanningState.STARTED)>=0 || executionPolicy.isSchedulable(nextTask);
            logger.info(nextElement.getId()+" contributes with a "+ canPerformNext);
        }
        // Restores the binding that execute relies on for its own isSchedulable call.
        executionPolicy.setTask(task);

        return canPerformNext;
    }

    @Override
    public PlanningState getState() {
        return task.getState();
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public Task getTask() {
        return task;
    }

    @Override
    public ExecutionPolicy getExecutor() {
        return executionPolicy;
    }

    @Override
    public void reactivateExecutor() {
        if (executionPolicy==null) {
            executionPolicy = (ExecutionPolicy) task.getResource().getPolicyBy("ExecutionPolicy");
            executionPolicy.setTask(task);
        }

        logger.info("reactivate the Executor "+task.getType()+" "+task.getResource().getId());
        executionPolicy.reactivate();
    }

    @Override
    public void restartExecutor() {
        if (executionPolicy==null) {
            executionPolicy = (ExecutionPolicy) task.getResource().getPolicyBy("ExecutionPolicy");
            executionPolicy.setTask(task);
        }

        logger.info("reactivate the Executor "+task.getType()+" "+task.getResource().getId());
        // Uses the same lazy lookup as reactivateExecutor, but calls execute on the policy instead
        // of reactivate.
        executionPolicy.execute();
    }

    /**
     * Two controllers are equal when their tasks share the task id, the resource id and the
     * top-level workflow id; both must have a task set.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlanBasedTaskController)) {
            return false;
        }

        final TaskController c = (TaskController) o;
        final boolean isSameResource = getTask().getResource().getId()
                .equals(c.getTask().getResource().getId());
        final boolean isSameWorkflow = getTask().getTopLevelWorkflow().getId()
                .equals(c.getTask().getTopLevelWorkflow().getId());
        final boolean isSameTask = getTask().getId().equals(c.getTask().getId());

        if (isSameResource && isSameWorkflow && isSameTask) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Combines the same three ids that equals compares; with id hashes 1, 2 and 3 in this
        // order the result is ((17*37+1)*37+2)*37+3 = 862547.
        result = result * 37 + getTask().getId().hashCode();
        result = result * 37 + getTask().getResource().getId().hashCode();
        result = result * 37 + getTask().getTopLevelWorkflow().getId()
                .hashCode();
        return result;
    }

    /**
     * Re-seeds the updated start time from the task's start and then calls updateStartTime, the
     * same pair used when the parent builds this controller.
     */
    public void initializeTime() {
        setUpdatedStartTime(task.getStart());
        updateStartTime();
    }

    @Override
    public int compareTo(AbstractPlanBasedController controller) {
        long collectiveDiffEST;

        // An earlier expected start sorts first; at equal times a workflow controller is placed
        // before this task controller, and two task controllers fall back to id order.
        collectiveDiffEST = getExpectedStartTime() - controller.getExpectedStartTime();
        if (collectiveDiffEST > 0) {
            return 1;
        } else if (collectiveDiffEST < 0) {
            return -1;
        } else if (controller instanceof PlanBasedWorkflowController){
            return 1;
        }
        return id.compareTo(controller.getId());
    }


    @Override
    public boolean couldExecute() {
        return couldExecute;
    }

}
