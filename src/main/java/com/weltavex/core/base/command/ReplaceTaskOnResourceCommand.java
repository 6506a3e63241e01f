/*
 * Moves an already planned task from one resource to another. It wraps the change of the task's
 * resource id in WorkflowPlanning's detach, removeActivity, attach and addActivity steps. The
 * task, initialResource and targetResource must all be set. The task's top-level workflow and both
 * resources are locked before the planning state is checked. After the move, all three objects are
 * reported to the transaction filter and then persisted through updateTask and updateResource.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.stateVariable.Operator;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.planning.command.WorkflowPlanning;

import java.util.HashSet;
import java.util.Set;

public class ReplaceTaskOnResourceCommand extends WorkflowPlanning implements Command
{

    protected Resource targetResource;

    protected Resource initialResource;

    protected UndoData undoData;

    @Override
    public void doCommand()
    {
        // task is inherited from WorkflowPlanning, not set by this class.
        if (task == null)
        {
            throw new RSPException("Task is null!", "rsp.null", "something", "Task");
        }

        if (targetResource == null)
        {
            throw new RSPException("TargetResource is null!", "rsp.null", "something", "TargetResource");
        }

        if (initialResource == null)
        {
            throw new RSPException("InitialResource is null!", "rsp.null", "something", "InitialResource");
        }

        Workflow topLevel = task.getTopLevelWorkflow();
        lockObject(topLevel);

        lockObject(initialResource);
        lockObject(targetResource);

        PlanningState state = task.getState();

        // Enum compareTo compares declaration order, so every state declared before PLANNED is
        // rejected, while PLANNED and later states pass.
        if (state.compareTo(PlanningState.PLANNED) < 0)
        {
            throw new RSPException("Illegal planning state " + state.name() + " for action " + getClass().getSimpleName(),
                    "rsp.planningstate.illegalState").addProperty("state", state.name())
                    .addProperty("action", getClass().getSimpleName());
        }

        // This further check inherited from WorkflowPlanning runs after all three locks are held.
        checkOrderProcessingState();

        // The old placement is removed while the task still carries the initial resource id. Only
        // then is the id switched and the task attached and added again.
        detach(task);
        removeActivity(task, false);

        task.setResourceId(targetResource.getId());

        attach(task);
        addActivity(task, false);

        // Both resources and the top-level workflow go to the filter before the persistence calls
        // below.
        TransactionThreadLocal.getTransaction().getFilter().update(initialResource);
        TransactionThreadLocal.getTransaction().getFilter().update(targetResource);
        TransactionThreadLocal.getTransaction().getFilter().update(topLevel);

        updateTask(task);
        updateResource(initialResource);
        updateResource(targetResource);
    }

    @Override
    public void undo()
    {
        //TODO implement
    }

    /**
     * Holds a snapshot of a task's start, duration, resource, the target resource and operators,
     * taken through getCopy.
     */
    public class UndoData
    {
        public final long start;

        public final long duration;

        public final Task task;

        public final Resource initialResource;

        public final Resource targetResource;

        public final Set<Operator<?>> operators;

        public UndoData(Task task, Resource targetResource)
        {
            this.task = task;
            this.start = task.getStart();
            this.duration = task.getDuration();
            this.initialResource = task.getResource().getCopy();
            this.targetResource = targetResource.getCopy();
            // A HashSet, so operator copies that are equal to each other are kept only once.
            this.operators = new HashSet<Operator<?>>();
            for (Operator<?> op : task.getOperators())
            {
                operators.add(op.getCopy());
            }

        }

        /**
         * Clears the task's operators and refills them from the snapshot, then restores start,
         * duration and the stored initial resource. The stored target resource is not used here.
         */
        public Task recover()
        {
            task.getOperators().clear();
            for (Operator<?> op : operators)
            {
                task.getOperators().add(op);
            }
            task.setStart(start);
            task.setDuration(duration);
            task.setResource(initialResource);

            return task;
        }
    }

    public Resource getTargetResource()
    {
        return targetResource;
    }

    public void setTargetResource(Resource targetResource)
    {
        this.targetResource = targetResource;
    }

    public Resource getInitialResource()
    {
        return initialResource;
    }

    public void setInitialResource(Resource initialResource)
    {
        this.initialResource = initialResource;
    }

}
