/*
 * Removes a top-level workflow from the workflow map, but only while its planning state is
 * CREATED. It then takes the workflow out of the transaction filter and, when intrinsic
 * persistence is on, deletes it through the workflow DAO. The workflow is locked before its state
 * is checked. undo puts the workflow back into the map and saves it again.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class RemoveWorkflowCommand extends AbstractCommand
{

    /**
     * Protected so that subclasses can reach the workflow being removed.
     */
    protected Workflow workflow;

    @Override
    public void doCommand()
    {
        if (workflow == null)
        {
            // The "something" property names the missing argument for the message key rsp.null.
            RSPException e = new RSPException("The workflow workflow is null!", "rsp.null");
            e.addProperty("something", "workflow");
            throw e;
        }

        lockObject(workflow);

        PlanningState state = workflow.getState();
        // Every state other than CREATED is rejected. For example, a PLANNED workflow makes
        // doCommand throw with key rsp.message and the full text in the "message" property, and
        // the map and the filter stay untouched.
        if (state != PlanningState.CREATED)
        {
            String s = "Workflow " + workflow.getLocator() + " is in state " + state + " and cannot be removed.";
            RSPException e = new RSPException(s, "rsp.message");
            e.addProperty("message", s);
            throw e;
        }

        // remove workflow
        RSPContainerHelper.getWorkflowMap(true).removeEntry(workflow);

        TransactionThreadLocal.getTransaction().getFilter().remove(workflow);

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            try
            {
                RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().remove(workflow);
            }
            catch (Exception e)
            {
                // The workflow has already left the map and the filter, and only the error is
                // rethrown as the generic persistence failure.
                logger.error(e, e);
                RSPException e1 = new RSPException("Persistence operation failed in command " + getClass().getSimpleName(),
                        "rsp.command.persistence.failed");
                e1.addProperty("command", getClass().getSimpleName());
                throw e1;
            }
        }
    }

    public void setWorkflow(Workflow workflow)
    {
        this.workflow = workflow;
    }

    @Override
    public void undo()
    {
        // undo does not check the planning state again before adding the workflow back.
        ElementMap container = RSPContainerHelper.getWorkflowMap(true);
        if (container != null)
        {
            container.addEntry(workflow);

            if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
            {
                try
                {
                    RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().save(workflow);
                }
                catch (Exception e)
                {
                    // Persistence errors during undo are only logged, so the in-memory restore
                    // stands.
                    logger.error(e, e);
                }
            }
        }
    }
}
