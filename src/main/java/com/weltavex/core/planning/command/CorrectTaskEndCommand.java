/*
 * Moves the end of a planned task to a new time and brings its operators, duration, resource
 * activity and persisted copies into line. doCommand first checks that the task's order network is
 * still in the workflow map, locks the task's resource and top-level workflow, then shifts every
 * operator placed at the old end onto the new end. The duration changes by the same amount,
 * clamped to at least 1, and is written to the task and to the resource's activity keyed by the
 * task locator. setTask and setEnd must be called before doCommand.
 */
package com.weltavex.core.planning.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Activity;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.stateVariable.Operator;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.persistence.dao.OperatorDAO;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.helper.ISO8601FormatFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CorrectTaskEndCommand extends AbstractCommand
{

    private Task task;
    private long end;
    /**
     * Task end read at the start of doCommand; operators are matched against this exact value.
     */
    private long oldEnd;

    public CorrectTaskEndCommand()
    {
    }

    public void setEnd(long end)
    {
        this.end = end;
    }

    @Override
    public void doCommand()
    {
        String orderNetId = task.getOrderNetId();
        ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);
        // A task whose order network is no longer in the workflow map is left untouched; the
        // command only warns and returns.
        if (!workflowMap.containsKey(orderNetId))
        {
            logger.warn("Workflow " + task.getTopLevelWorkflow().getLocator() + " is already removed");
            return;
        }

        lockObjects(getLockObjects());

        // update the task
        oldEnd = task.getEnd();
        if (logger.isDebugEnabled())
        {
            logger.debug("old end is " + ISO8601FormatFactory.getInstance().getDateFormat().format(oldEnd));
        }

        // update operators
        Set operators = task.getOperators();
        Set removeOperators = new HashSet();
        Set addOperators = new HashSet();
        Workflow top = task.getTopLevelWorkflow();
        lockObject(top);
        for (Iterator it = operators.iterator(); it.hasNext();)
        {
            Operator op = (Operator) it.next();
            // Only operators sitting exactly on the old end move; operators at any other time,
            // such as the start, stay where they are.
            if (op.getTime() == oldEnd)
            {
                StateVariable stateVariable = op.getStateVariable();
                // The old operator is taken off its state variable before the copy is added, so
                // the two never sit on it together.
                stateVariable.removeOperator(op);
                removeOperators.add(op);

                Operator newOp = op.getCopy();
                newOp.setTime(end);
                try
                {
                    stateVariable.addOperator(newOp);
                }
                catch (RSPException e)
                {
                    logger.error(e, e);
                    // If the state variable rejects the moved copy, the original is put back and
                    // kept in the task's set, and the loop goes on with the next operator.
                    stateVariable.addOperator(op);
                    removeOperators.remove(op);
                    continue;
                }
                addOperators.add(newOp);

                // A failed save or removal is logged and rethrown as an RSPException carrying this
                // command's name.
                if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
                {
                    try
                    {
                        OperatorDAO dao = RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO();
                        dao.save(newOp);
                        dao.remove(op);
                    }
                    catch (Exception e)
                    {
                        logger.error(e, e);
                        RSPException exception = new RSPException(
                            "Persistence operation failed in command " + getClass().getSimpleName(),
                            "rsp.command.persistence.failed");
                        exception.addProperty("command", getClass().getSimpleName());
                        throw exception;
                    }
                }
            }
        }
        // The task's own operator set is changed only after the loop, since removing from it while
        // its iterator is open would break the iteration.
        operators.removeAll(removeOperators);
        operators.addAll(addOperators);
        // For example duration 2000 with old end 10000 and new end 7000 gives 2000 - 3000 = -1000,
        // which the clamp raises to 1. Only the duration is written; the task start is not
        // changed.
        long newDuration = task.getDuration() + (end - oldEnd);
        newDuration = Math.max(1, newDuration);
        task.setDuration(newDuration);
        // inform the filter
        TransactionThreadLocal.getTransaction().getFilter().update(top);

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            try
            {
                RSPContainerHelper.getPersistenceHandler(true).getTaskDAO().save(task);
            }
            catch (Exception e)
            {
                logger.error(e, e);
                RSPException exception =
                    new RSPException("Persistence operation failed in command " + getClass().getSimpleName(),
                        "rsp.command.persistence.failed");
                exception.addProperty("command", getClass().getSimpleName());
                throw exception;
            }
        }


        // update activity
        Resource resource = task.getResource();
        // The resource is reported to the filter even when no activity is found for the task.
        TransactionThreadLocal.getTransaction().getFilter().update(resource);

        String key = task.getLocator().toString();
        // Activities are keyed by the string form of the task locator; a missing entry is only
        // logged.
        Activity activity = resource.getActivityMap().get(key);
        if (activity != null)
        {
            activity.setDuration(newDuration);
            if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
            {
                try
                {
                    RSPContainerHelper.getPersistenceHandler(true).getActivityDAO().save(activity);
                }
                catch (Exception e)
                {
                    logger.error(e, e);
                    RSPException exception =
                        new RSPException("Persistence operation failed in command " + getClass().getSimpleName(),
                            "rsp.command.persistence.failed");
                    exception.addProperty("command", getClass().getSimpleName());
                    throw exception;
                }
            }
        }
        else
        {
            logger.warn("no task wrapper found with key " + key + " on resource " + resource.getId());
        }
    }

    public void setTask(Task task)
    {
        this.task = task;
    }

    /**
     * @return A Set of {@link ICoreObject}s which are locked for the command
     */
    protected Set<ICoreObject> getLockObjects()
    {
        Workflow workflow = task.getTopLevelWorkflow();
        Resource resource = task.getResource();
        Set<ICoreObject> ret = new HashSet<ICoreObject>(2);
        ret.add(resource);
        ret.add(workflow);
        return ret;
    }


    @Override
    public void undo()
    {
        logger.warn("this command cannot be undone without breaking the data consistency!");
    }
}
