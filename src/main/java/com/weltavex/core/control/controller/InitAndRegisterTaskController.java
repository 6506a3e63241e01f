/*
 * Moves one task from planning to start. schedule() places the task on a resource from the current
 * time, then marks it planned or created depending on its resource's execution policy. execute()
 * later starts the task once getExecutionState() reports it executable. Both steps first check
 * predecessor progress through the inherited predecessor check. The execution policy is kept in a
 * transient field and looked up again when it is null.
 */
package com.weltavex.core.control.controller;

import com.weltavex.core.base.command.SetToCreatedCommand;
import com.weltavex.core.base.command.SetToPlannedCommand;
import com.weltavex.core.base.command.SetToStartedCommand;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.control.policy.ExecutionPolicy;
import com.weltavex.core.control.policy.execution.ExecutionState;
import com.weltavex.core.planning.command.WorkflowPlanning;
import com.weltavex.core.planning.policy.PlacementResult;

public class InitAndRegisterTaskController extends AbstractInitAndRegisterController implements TaskController {
	private static final long serialVersionUID = 1L;
	private Task task;
	/**
	 * This field is transient, so it is null after deserialization and until schedule() commits a
	 * placement. The executor methods below fetch it again from the task's resource when it is
	 * null.
	 */
	private transient ExecutionPolicy executionPolicy;

	@Override
	public void schedule() {
		// Enum compareTo follows declaration order, so any state declared at or after PLANNED
		// leaves the task untouched.
		if (task.getState().compareTo(PlanningState.PLANNED) >= 0) {
			return;
		}
		if (!isSchedulableFromPredecessorExecutionState(task)) {
			return;
		}
		final long now = System.currentTimeMillis();
		// The planning window runs from now to an open end, so placement only looks forward in
		// time.
		TimeInterval ti = new TimeInterval(now, Long.MAX_VALUE);

		PlacementResult result = WorkflowPlanning.planTask(task, ti, null, true, false, "forward", true);
		String locatorString = task.getLocator().toString();
		logger.info(locatorString + " schedules to " + result);

		// A placement is committed only if it can begin at once, with a start not after now. For
		// example, with now=1000, a start of 1000 commits and a start of 1200 leaves the task
		// unchanged for a later call.
		if (result.getStatus() == PlacementResult.SUCCESS && result.getStart() <= now) {
			Resource res = result.getResource();
			// try to lock object
			lockObject(res);
			WorkflowPlanning.fixTask(task, res, result, null, true);
			// The policy is read from the task's resource after fixTask and bound to this task
			// before it is asked.
			executionPolicy = (ExecutionPolicy) this.task.getResource().getPolicyBy("ExecutionPolicy");
			executionPolicy.setTask(this.task);
			// if the execution policy refuses the task, it is set back to created
			if (!executionPolicy.isSchedulable(task)) {
				SetToCreatedCommand command = new SetToCreatedCommand();
				command.setTask(this.task);
				runInTransaction(command);
			} else {
				SetToPlannedCommand command = new SetToPlannedCommand();
				command.setTask(this.task);
				runInTransaction(command);
			}
		}

	}

	@Override
	public void execute() {
		// Tasks in states declared before PLANNED are never started here.
		if (task.getState().compareTo(PlanningState.PLANNED) < 0) {
			return;
		}

		// Only EXECUTABLE leads to a start, which means PLANNED with predecessors allowing it.
		// Running or finished tasks are left alone.
		if (!getExecutionState().equals(ExecutionState.EXECUTABLE)) {
			return;
		} else {
			SetToStartedCommand command = new SetToStartedCommand();
			command.setTask(getTask());
			runInTransaction(command);
		}
	}

	/**
	 * Maps the detailed planning state to the coarser execution state. Only PLANNED depends on
	 * more than the state, through isExecutable().
	 */
	protected ExecutionState getExecutionState() {
		PlanningState taskState = task.getState();

		switch (taskState) {
		case CREATED:
			return ExecutionState.BLOCKED;

		case PLANNING:
			return ExecutionState.BLOCKED;
		case PLANNED:
			if (isExecutable()) {
				return ExecutionState.EXECUTABLE;
			} else {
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
		// Any state not listed is logged and treated as BLOCKED, so it is never started.
		default:
			logger.error("Wrong state: " + taskState);
			return ExecutionState.BLOCKED;
		}
	}

	protected boolean isExecutable() {
		if (this.task.getState() != PlanningState.PLANNED) {
			return false;
		}
		// A task planned beforehand waits for its predecessors as schedule() makes others wait.
		return isSchedulableFromPredecessorExecutionState(task);
	}

	@Override
	public PlanningState getState() {
		 return this.task.getState();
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
		if (executionPolicy == null) {
			executionPolicy = (ExecutionPolicy) task.getResource().getPolicyBy("ExecutionPolicy");
			executionPolicy.setTask(task);
		}
		logger.info("reactivate the Executor " + task.getType() + " " + task.getResource().getId());
		executionPolicy.reactivate();
	}

	@Override
	public void restartExecutor() {
		// Uses the same lazy lookup as reactivateExecutor(), but then asks the policy to execute
		// instead of reactivate.
		if (executionPolicy == null) {
			executionPolicy = (ExecutionPolicy) task.getResource().getPolicyBy("ExecutionPolicy");
			executionPolicy.setTask(task);
		}
		logger.info("reactivate the Executor " + task.getType() + " " + task.getResource().getId());
		executionPolicy.execute();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Two controllers are equal only when the task id, resource id and top-level workflow id
		// all match.
		if (obj instanceof InitAndRegisterTaskController) {
			TaskController tw = (TaskController) obj;
			boolean isSameResource = this.getTask().getResource().getId().equals(tw.getTask().getResource().getId());
			boolean isSameWorkflow = this.getTask().getTopLevelWorkflow().getId()
					.equals(tw.getTask().getTopLevelWorkflow().getId());
			boolean isSameTask = this.getTask().getId().equals(tw.getTask().getId());
			if (isSameResource && isSameWorkflow && isSameTask) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the same three ids that equals() compares, so equal controllers share a hash
		// code.
		int i = 17;
		i = 37 * i + this.getTask().getId().hashCode();
		i = 37 * i + this.getTask().getResource().getId().hashCode();
		i = 37 * i + this.getTask().getTopLevelWorkflow().getId().hashCode();

		return i;
	}

}
