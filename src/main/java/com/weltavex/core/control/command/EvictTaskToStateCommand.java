/*
 * Base for commands that force a task into a given planning state, whatever state it is in now. A
 * subclass receives the task through setTask, locks the objects from getLockObjects and stops the
 * task's executor with stopExecutor. It then applies the matching set-state command. undo only
 * logs a warning, so none of these commands can be undone.
 */
package com.weltavex.core.control.command;

import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.control.controller.TaskController;
import com.weltavex.core.control.policy.ExecutionPolicy;

import java.util.HashSet;
import java.util.Set;

public abstract class EvictTaskToStateCommand extends AbstractCommand {

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // METHODS
    // ///////////////

    @Override
    abstract public void doCommand();

    /**
     * Stops the executor only when the task has a controller, the controller has an executor, and
     * the task is STARTED, EXECUTION or WARNING. A planned task, for example, is left alone.
     * Subclasses call this before the set-state command, because the check reads the task's
     * current state.
     */
    protected void stopExecutor(Task task) {
        TaskController taskController = task.getController();
        PlanningState currentState = task.getState();

        if (taskController != null) {
            ExecutionPolicy executor = taskController.getExecutor();
            if (executor != null
                    && (currentState.equals(PlanningState.STARTED)
                            || currentState.equals(PlanningState.EXECUTION) || currentState
                                .equals(PlanningState.WARNING)))

            {
                executor.stop();
            }
        }
    }

    /**
     * prepares this command to evict given task
     * 
     * @param task
     */
    public void setTask(Task task) {
        this.task = task;
    }

    /**
     * Collects the task's top-level workflow and its resource, skipping whichever is null, so the
     * set holds zero, one or two entries.
     */
    protected Set<ICoreObject> getLockObjects() {
        Set<ICoreObject> lockObjects = new HashSet<ICoreObject>();

        Workflow workflow = task.getTopLevelWorkflow();
        if (workflow != null) {
            lockObjects.add(workflow);
        }

        Resource resource = task.getResource();
        if (resource != null) {
            lockObjects.add(resource);
        }

        return lockObjects;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // GLOBALS
    // /////////////

    protected Task task;

    @Override
    public void undo() {
        logger.warn("this command cannot be undone without breaking data consistency!");
    }
}
