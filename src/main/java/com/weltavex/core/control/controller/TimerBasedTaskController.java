/*
 * Drives one task through time-based start checks. execute(long) passes through a chain of gates:
 * the task's planning state must be at least PLANNED, its expected start time must have arrived,
 * the parent workflow's ordering must allow it, the resource's execution policy must accept it,
 * and the derived execution state must be EXECUTABLE. Only then does it run a SetToStartedCommand
 * in a transaction. The execution policy is fetched lazily from the task's resource and cached.
 * Equality, hashing and ordering depend on the task, so setTask must be called before anything
 * else.
 */
package com.weltavex.core.control.controller;

import com.weltavex.core.base.command.SetToStartedCommand;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.control.policy.ExecutionPolicy;
import com.weltavex.core.control.policy.execution.ExecutionState;
import com.weltavex.core.planning.policy.OrderingRestrictorFactory;

public class TimerBasedTaskController extends AbstractPlanBasedController
        implements TaskController {

    private static final long serialVersionUID = 1L;

    /**
     * Controlled task; every method except setTask dereferences it, so a controller without a task
     * fails with a NullPointerException.
     */
    private Task task;

    private boolean couldExecute = false;

    /**
     * Transient, so it is null again after deserialization; execute, reactivateExecutor and
     * restartExecutor reload it from the resource's "ExecutionPolicy" policy and bind it to the
     * task.
     */
    private transient ExecutionPolicy executionPolicy;

    @Override
    public void schedule() {
    }

    @Override
    public void execute() {
        execute(System.currentTimeMillis());
    }

    @Override
    public void execute(long actTime) {
        // Enum compareTo follows declaration order, so any state declared before PLANNED stops
        // here.
        if (task.getState().compareTo(PlanningState.PLANNED) < 0)
            return;

        // Example: expected start 1000 and actTime 900 returns; at actTime 1000 the check passes.
        if (getExpectedStartTime() > actTime)
            return;

        if (!arePreconditionsFulfilled(task))
            return;

        // First pass only; later calls reuse the cached policy.
        if (executionPolicy == null) {
            executionPolicy = (ExecutionPolicy) task.getResource()
                    .getPolicyBy("ExecutionPolicy");
            executionPolicy.setTask(task);
        }

        if (!executionPolicy.isSchedulable(task))
            return;

        // The first gate lets STARTED and later states through; they map to RUNNING, EXECUTED or
        // STOPPED here, so an already started task is not started twice.
        if (!getExecutionState().equals(ExecutionState.EXECUTABLE))
            return;

        SetToStartedCommand command = new SetToStartedCommand();
        command.setTask(getTask());
        runInTransaction(command);
    }

    /**
     * Only PLANNED combined with isExecutable yields EXECUTABLE. STARTED, EXECUTION and WARNING
     * count as RUNNING; EXECUTED, ERROR and CLOSED count as finished; any unlisted state is logged
     * and treated as BLOCKED.
     */
    protected ExecutionState getExecutionState() {
        PlanningState planningState = task.getState();

        switch (planningState) {
        case CREATED:
            return ExecutionState.BLOCKED;
        case PLANNING:
            return ExecutionState.BLOCKED;
        case PLANNED:
            if (isExecutable())
                return ExecutionState.EXECUTABLE;
            return ExecutionState.BLOCKED;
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
        default:
            logger.error("Wrong state: " + planningState);
            return ExecutionState.BLOCKED;
        }
    }

    protected boolean isExecutable() {
        if (task.getState() != PlanningState.PLANNED)
            return false;
        return true;
    }

    /**
     * Chooses the check from the parent's time ordering name. Series and Group defer to the
     * inherited checks with the parent's "direction" objective, and parallel orderings need a
     * started parent. Collection and unknown names refuse, and unknown names are logged. The
     * parent and its direction objective must exist, and that objective must be a StringParameter.
     */
    private boolean arePreconditionsFulfilled(Task task) {

        Workflow parent = task.getParent();
        String orderName = parent.getTimeOrdering();
        String direction = ((StringParameter) parent
                .getObjectiveBy("direction")).getValue();

        if (orderName.equals("Series"))
            return canPerformSeriesExecution(task, parent, direction);

        if (orderName.equals("Group"))
            return canPerformGroupExecution(task, parent, direction);

        if (OrderingRestrictorFactory.isParallelPlanning(orderName))
            return canPerformParallelExecution(task, parent, direction,
                    orderName);

        if (orderName.equals("Collection"))
            return false;

        logger.error("Iteration did not finish as expected from workflow structure!");
        return false;
    }

    /**
     * Allows the task only while the parent workflow is exactly in STARTED, not in any later
     * state.
     */
    private boolean canPerformParallelExecution(WorkflowElement element,
            Workflow parent, String direction, String orderName) {

        if (parent.getState().compareTo(PlanningState.STARTED) == 0)
            return true;

        return false;
    }

    @Override
    public PlanningState getState() {
        return task.getState();
    }

    @Override
    public void setTask(Task task) {
        this.task = task;
    }

    @Override
    public Task getTask() {
        return task;
    }

    @Override
    public ExecutionPolicy getExecutor() {
        return executionPolicy;
    }

    @Override
    public void reactivateExecutor() {
        // Same lazy load as in execute, so either method can be called before any execute.
        if (executionPolicy == null) {
            executionPolicy = (ExecutionPolicy) task.getResource()
                    .getPolicyBy("ExecutionPolicy");
            executionPolicy.setTask(task);
        }
        logger.info("reactivate the Executor " + task.getType() + " "
                + task.getResource().getId());
        // Reactivation calls reactivate on the policy, while restartExecutor below calls execute
        // instead.
        executionPolicy.reactivate();
    }

    @Override
    public void restartExecutor() {
        if (executionPolicy == null) {
            executionPolicy = (ExecutionPolicy) task.getResource()
                    .getPolicyBy("ExecutionPolicy");
            executionPolicy.setTask(task);
        }
        logger.info("reactivate the Executor " + task.getType() + " "
                + task.getResource().getId());
        executionPolicy.execute();
    }

    /**
     * Equal when the other is a TimerBasedTaskController whose task id, resource id and top-level
     * workflow id all match.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof TimerBasedTaskController))
            return false;
        TaskController taskController = (TaskController) obj;

        boolean sameResourceId = getTask().getResource().getId()
                .equals(taskController.getTask().getResource().getId());

        boolean sameTopLevelWorkflowId = getTask().getTopLevelWorkflow().getId()
                .equals(taskController.getTask().getTopLevelWorkflow().getId());

        boolean sameTaskId = getTask().getId()
                .equals(taskController.getTask().getId());

        return sameResourceId && sameTopLevelWorkflowId && sameTaskId;
    }

    /**
     * Uses the same three ids as equals, so equal controllers hash equally: start at 17, then
     * result = 37 * result + id hash for each id.
     */
    public int hashCode() {
        int result = 17;
        result = 37 * result + getTask().getId().hashCode();
        result = 37 * result + getTask().getResource().getId().hashCode();
        result = 37 * result + getTask().getTopLevelWorkflow().getId()
                .hashCode();

        return result;
    }

    @Override
    public void initializeTime() {
        // Resets the updated start to the task's planned start before the inherited
        // updateStartTime recomputes the expected start.
        setUpdatedStartTime(task.getStart());
        updateStartTime();
    }

    /**
     * Sorts by expected start time. On a tie with a TimerBasedWorkflowController this returns 1,
     * so a task at 500 sorts after a workflow at 500; other ties fall back to id order.
     */
    @Override
    public int compareTo(AbstractPlanBasedController other) {
        long diff = getExpectedStartTime() - other.getExpectedStartTime();
        if (diff > 0)
            return 1;
        else if (diff < 0)
            return -1;
        else {

            if (other instanceof TimerBasedWorkflowController)
                return 1;
            else
                return id.compareTo(other.getId());
        }
    }

    @Override
    public boolean couldExecute() {
        return couldExecute;
    }
}
