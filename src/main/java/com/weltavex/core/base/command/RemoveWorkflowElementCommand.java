/*
 * Removes a task or nested workflow element from its parent workflow, but only while the root
 * workflow is in CREATED state. The root is looked up through FeatherliteAgent from the element's
 * locator. doCommand locks that root, stores the element's parent for undo, reports the root as
 * updated in the transaction filter and deletes the element through the workflow DAO or the task
 * DAO. undo adds the element back to the stored parent and updates that parent through the
 * workflow DAO.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class RemoveWorkflowElementCommand extends AbstractCommand
{

    protected WorkflowElement element;

    /**
     * Filled by doCommand from element.getParent(). undo depends on it, so undo works only after a
     * doCommand that got past the state check.
     */
    protected Workflow parentWorkflow;

    @Override
    public void doCommand()
    {
        if (element == null)
        {
            throw new RSPException("WorkflowElement is null!", "rsp.null", "something", "WorkflowElement");
        }

        // The cast requires the root object for the element's locator to be a Workflow, otherwise
        // a ClassCastException is thrown.
        Workflow topLevel = (Workflow) FeatherliteAgent.getRootObject(element.getLocator());
        lockObject(topLevel);

        PlanningState state = topLevel.getState();
        // The state of the root workflow decides the check, not the state of the element.
        if (state != PlanningState.CREATED)
        {
            String s = "Workflow element " + element.getLocator() + " is in state " + state + " and cannot be removed.";
            RSPException e = new RSPException(s, "rsp.message");
            e.addProperty("message", s);
            throw e;
        }

        //remove the element from the parent workflow
        parentWorkflow = element.getParent();
        parentWorkflow.removeElement(element);

        // The root workflow is reported as updated, not the removed element.
        TransactionThreadLocal.getTransaction().getFilter().update(topLevel);

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            try
            {
                // Any element that is not a Workflow is cast to Task. Another subtype would throw
                // a ClassCastException, and the catch below turns it into the persistence failure.
                if (element instanceof Workflow)
                {
                    RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().remove((Workflow) element);
                }
                else
                {
                    RSPContainerHelper.getPersistenceHandler(true).getTaskDAO().remove((Task) element);
                }
            }
            catch (Exception e)
            {
                logger.error(e, e);
                RSPException e1 = new RSPException("Persistence operation failed in command " + getClass().getSimpleName(),
                        "rsp.command.persistence.failed");
                e1.addProperty("command", getClass().getSimpleName());
                throw e1;
            }
        }

    }

    public void setElement(WorkflowElement element)
    {
        this.element = element;
    }

    @Override
    public void undo()
    {
        parentWorkflow.addElement(element);

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            try
            {
                // The parent is updated rather than the element saved on its own.
                RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().update(parentWorkflow);
            }
            catch (Exception e)
            {
                logger.error(e, e);
            }
        }

    }

}
