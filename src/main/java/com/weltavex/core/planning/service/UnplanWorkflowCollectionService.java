/*
 * Unplans the workflows of several orders in one transaction. doService walks the id list and, for
 * each id, looks up the order, checks its planning state and then its processing state. It then
 * queues an UnplanWorkflowCommand for the workflow stored under the same id. The first id that
 * fails a check throws before commit, so commit runs only after every id has passed.
 */
package com.weltavex.core.planning.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.constants.ProcessingState;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.planning.command.UnplanWorkflowCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * unplans the workflows of the given orders. Each order must be at most in planning state
 * PLANNED and in processing state OPEN.
 */
public class UnplanWorkflowCollectionService extends AbstractService
{

    private static final long serialVersionUID = 1L;

    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;

        /**
         * Starts empty; with no ids the loop is skipped and commit is called with nothing queued.
         * Duplicate ids each queue their own command for the same workflow.
         */
        public List<String>             ids = new ArrayList<String>();
    }

    @Override
    public Argument getArgumentInstance()
    {
        return new Argument();
    }

    @Override
    public ServiceResult doService(ServiceArgument arg)
    {
        final Argument argument = (Argument)arg;
        final ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);
        final ElementMap orderMap = RSPContainerHelper.getOrderMap(true);

        // One transaction collects the commands for all ids; if a check throws partway through,
        // this method never reaches commit.
        RSPTransaction tx = FeatherliteAgent.getTransaction(this);

        Iterator<String> iterator = argument.ids.iterator();
        while (iterator.hasNext())
        {
            String id = iterator.next();
            final Order  order = (Order)orderMap.getEntryBy(id);
            if (order == null)
            {
                RSPException ex = new RSPException("Lookup failed for $className with key $key",
                        "datamodel.agentObjectNotFound");
                ex.addProperty("className", "order");
                ex.addProperty("key", id);
                throw ex;
            }
            // Example: an order in PLANNED passes, while any state comparing above PLANNED throws
            // rsp.order.notClearableByState with the id and state attached.
            final PlanningState state = order.getState();
            if (state.compareTo(PlanningState.PLANNED) > 0)
            {
                String message = "Order " + id + " is in state " + state + " and cannot be cleared.";
                RSPException ex = new RSPException(message, "rsp.order.notClearableByState");
                ex.addProperty("id", id);
                ex.addProperty("state", state.toString());
                throw ex;
            }
            // The workflow is looked up by the order's id and may be null; the error below then
            // reports the id instead of a workflow locator.
            final Workflow workflow = (Workflow)workflowMap.getEntryBy(id);
            
            // Only OPEN orders are unplanned. Any other processing state raises
            // rsp.forbiddenByProcessingState, naming the ClearWorkflow operation, the order as the
            // lock object and its state.
            if (order.getProcessingState() == ProcessingState.OPEN)
            {
            
                UnplanWorkflowCommand command = new UnplanWorkflowCommand();
                command.setWorkflow(workflow);
                tx.addCommand(command);
            }
            else
            {
                RSPException ex = new RSPException(
                        "The operation $operation cannot be performed on object $object , since the $lockObject is in processing state $state . ",
                        "rsp.forbiddenByProcessingState");
                ex.addProperty("operation", "ClearWorkflow");
                ex.addProperty("object", workflow == null ? id : workflow.getLocator().toString());
                ex.addProperty("lockObject", order.getLocator().toString());
                ex.addProperty("state", order.getProcessingState().toString());
                throw ex;
            }
        }
        tx.commit();
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

}
