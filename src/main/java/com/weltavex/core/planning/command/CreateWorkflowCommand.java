/*
 * Builds a workflow for an order through the order's WorkflowCreationPolicy, registers it in the
 * workflow map and the transaction filter, and saves it when persistence is built in. doCommand
 * locks the order, and also the script unless the FileOutboundTransfer integration connection has
 * its isMultiThreaded parameter set to on. Any failure during creation, registration or saving is
 * wrapped in one RSPException that names the order id. undo reverses the registration only for the
 * very workflow object this command created.
 */
package com.weltavex.core.planning.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.integration.IntegrationConnection;
import com.weltavex.core.integration.IntegrationConnectionPool;
import com.weltavex.core.planning.policy.WorkflowCreationPolicy;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Command which creates a new {@link Workflow} and fills it based on a
 * {@link Order} and the {@link WorkflowCreationPolicy} of the
 * {@link Order}
 *
 */
public class CreateWorkflowCommand extends AbstractCommand
{

    protected Order order;
    protected Script script;
    /**
     * Set by doCommand and read by undo to find what to take out again.
     */
    protected Workflow workflow;

    /**
     * Parameter name looked up on the FileOutboundTransfer connection to decide whether the script
     * is locked.
     */
    private static final String INTEGRATION_CONFIG_MULTI_THREAD_ID = "isMultiThreaded";
    private static final String MULTI_THREAD_DEFAULT_FLAG = "off";
    private static final String MULTI_THREAD_FLAG_ON = "on";

    public CreateWorkflowCommand()
    {
    }

    @Override
    public void doCommand()
    {
        if (order == null)
        {
            // A missing order is rejected before anything is locked.
            RSPException exception = new RSPException("Order is null!", "rsp.null");
            exception.addProperty("something", Order.class.getSimpleName());
            throw exception;
        }

        // could be that here are some additional objects to be locked, the order
        // is only one part of the order network!
        Set<ICoreObject> lockObjs = new HashSet<ICoreObject>();
        lockObjs.add(order);

        IntegrationConnection ic =
            IntegrationConnectionPool.getInstance().getIntegrationConnectionBy("FileOutboundTransfer");
        Map parameters = ic.getParameters();

        // The script is locked when the parameter is absent or, after lower-casing and trimming,
        // is anything but "on"; so " ON " leaves it unlocked, while "off", "yes" or a missing key
        // lock it. A null script is never added.
        if (!parameters.containsKey(INTEGRATION_CONFIG_MULTI_THREAD_ID))
        {
            if (script != null)
            {
                lockObjs.add(script);
            }

        }
        else if (((String) parameters.get(INTEGRATION_CONFIG_MULTI_THREAD_ID)).toLowerCase().trim().equals(MULTI_THREAD_DEFAULT_FLAG)
            || !((String) parameters.get(INTEGRATION_CONFIG_MULTI_THREAD_ID)).toLowerCase().trim().equals(MULTI_THREAD_FLAG_ON))
        {

            // we have to lock it.
            if (script != null)
            {
                lockObjs.add(script);
            }

        }

        // All locks are taken in one call before the policy runs.
        lockObjects(lockObjs);

        try
        {
            // A missing policy makes this call fail, and like a null result that failure ends in
            // the wrapped exception built in the outer catch.
            WorkflowCreationPolicy policy =
                (WorkflowCreationPolicy) order.getPolicyBy("WorkflowCreationPolicy");
            workflow = policy.create(order, script);

            if (workflow == null)
            {
                // workflow creation has failed or workflow creation policy isn't set
                String message = "Workflow to be created for order " + order.getId() + " is null!";
                RSPException exception = new RSPException(message, "rsp.message");
                exception.addProperty("message", message);
                throw exception;
            }
            ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);

            workflowMap.addEntry(workflow);

            TransactionThreadLocal.getTransaction().getFilter().add(workflow);

            if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
            {
                try
                {
                    logger.debug("saving workflow(" + workflow.getId() + ")");
                    RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().save(workflow);
                }
                catch (Exception e)
                {
                    // This exception is itself caught by the outer catch and wrapped again, so
                    // callers see rsp.workflow.actionError.
                    logger.error(e, e);
                    RSPException exception =
                        new RSPException("Persistence operation failed in command " + getClass().getSimpleName(),
                            "rsp.command.persistence.failed");
                    exception.addProperty("command", getClass().getSimpleName());
                    throw exception;
                }
            }
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);

            RSPException rspException = new RSPException(
                "Exception in $class while $action workflow with id $workflowId", "rsp.workflow.actionError", e);
            // The properties added here use the same names as the template's placeholders;
            // workflowId is given the order id, not the workflow id.
            rspException.addProperty("class", this.getClass().getSimpleName());
            rspException.addProperty("action", "creating");
            rspException.addProperty("workflowId", order.getId());
            throw rspException;
        }
    }

    public Order getOrder()
    {
        return order;
    }

    public void setOrder(Order order)
    {
        this.order = order;
    }

    public Script getScript()
    {
        return script;
    }

    public void setScript(Script script)
    {
        this.script = script;
    }


    @Override
    public void undo()
    {
        // A null map is treated as nothing to undo.
        ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(false);
        // only the workflow this command put into the map is taken out again
        if (workflow == null || workflowMap == null || workflowMap.getEntryBy(workflow.getId()) != workflow)
        {
            // Returns early unless the map still holds this exact object under its id, so a
            // different workflow registered under the same id is left alone.
            return;
        }
        if (workflowMap != null)
        {
            workflowMap.removeEntry(workflow);
            if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
            {
                try
                {
                    logger.debug("saving workflow(" + workflow.getId() + ")");
                    // If removal from the database fails, the workflow is put back into the map
                    // and the failure rethrown, so the map is as it was before undo.
                    RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().remove(workflow);
                }
                catch (Exception e)
                {
                    logger.error(e, e);
                    workflowMap.addEntry(workflow);
                    RSPException exception =
                        new RSPException("Persistence operation failed in command " + getClass().getSimpleName(),
                            "rsp.command.persistence.failed");
                    exception.addProperty("command", getClass().getSimpleName());
                    throw exception;
                }
            }
        }
        // The filter removal runs only when the map removal went ahead.
        TransactionThreadLocal.getTransaction().getFilter().remove(workflow);
    }
}
