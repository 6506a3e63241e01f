/*
 * Contract for a controller bound to a single Task: besides the Controller operations, it exposes
 * the task and the ExecutionPolicy that runs it, and offers two ways to drive that policy again,
 * reactivateExecutor and restartExecutor.
 */
package com.weltavex.core.control.controller;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.control.policy.ExecutionPolicy;

public interface TaskController extends Controller {


    @Override
    public void schedule();

    @Override
    public void execute();


    public Task getTask();

    public ExecutionPolicy getExecutor();

    public void reactivateExecutor();

    public void restartExecutor();

    @Override
    public boolean equals(final Object o);

    @Override
    public int hashCode();

    @Override
    public PlanningState getState();

    public void setTask(Task task);

}
