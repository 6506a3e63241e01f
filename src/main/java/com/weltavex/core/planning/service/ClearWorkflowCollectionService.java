/*
 * Clears the workflows of a list of orders and returns each order to the created state, all
 * through one transaction. An order qualifies only if its planning state is ordered at or below
 * PLANNED and its processing state is OPEN. The workflow is looked up under the same id as its
 * order. Any id that fails throws before commit, so the transaction is never committed for that
 * call.
 */
package com.weltavex.core.planning.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.RemoveOrderCommand;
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
import com.weltavex.core.control.command.EvictOrderToCreatedCommand;
import com.weltavex.core.planning.command.ClearWorkflowCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ClearWorkflowCollectionService extends AbstractService
{
    private static final long serialVersionUID = 1L;

    /**
     * The collection service argument
     */
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;

        /**
         * The list of ids of the objects on which the service is to be
         * applied.
         */
        public List<String> ids = new ArrayList<String>();
    }

    public ClearWorkflowCollectionService()
    {
        super();
    }

    @Override
    public Argument getArgumentInstance()
    {
        return new Argument();
    }

    @Override
    public ServiceResult doService(ServiceArgument serviceArgument)
    {
        Argument arg = (Argument) serviceArgument;
        ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);
        ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
        RSPTransaction ta = FeatherliteAgent.getTransaction(this);
        List<ClearWorkflowCommand> clearCommands = new LinkedList<ClearWorkflowCommand>();
        Iterator<String> it = arg.ids.iterator();
        while (it.hasNext())
        {
            String id = it.next();
            Order order = (Order) orderMap.getEntryBy(id);
            PlanningState state = order.getState();
            // PLANNED and every state ordered before it pass. Any later state is rejected below
            // with rsp.order.notClearableByState.
            if (state.compareTo(PlanningState.PLANNED) <= 0)
            {
            	Workflow workflow = (Workflow) workflowMap.getEntryBy(id);
            	// A clearable planning state is not enough. The order must also be OPEN in
            	// processing, otherwise rsp.forbiddenByProcessingState is thrown.
            	if (order.getProcessingState() == ProcessingState.OPEN)
                {
                    // Commands are queued in a fixed order: first the workflow clear, then the
                    // eviction of the order to created.
                    ClearWorkflowCommand command = new ClearWorkflowCommand();
                    command.setWorkflow(workflow);
                    ta.addCommand(command);
                    clearCommands.add(command);
                    EvictOrderToCreatedCommand evictCommand = new EvictOrderToCreatedCommand();
                    evictCommand.setOrder(order);
                    ta.addCommand(evictCommand);
                    // Orders of type "Remote_Order" also get a RemoveOrderCommand, queued after
                    // the eviction.
                    if(order.getType().equals("Remote_Order")) {
                    	RemoveOrderCommand removeOrderCommand = new RemoveOrderCommand();
                    	removeOrderCommand.setOrder(order);
                    	ta.addCommand(removeOrderCommand);                    	
                    }
                } 
                else
                {
                	RSPException ex = new RSPException("The operation $operation cannot be performed on object $object , since the $lockObject is in processing state $state . ",
         	                "rsp.forbiddenByProcessingState");
         	        ex.addProperty("operation", "ClearWorkflow");
         	        ex.addProperty("object", workflow.getLocator().toString());
         	        ex.addProperty("lockObject", order.getLocator().toString());
         	        ex.addProperty("state", order.getProcessingState().toString());
         	        throw ex;
                }
            } 
            else
            {
                String error = "Order " + id + " is in state " + state
                        + " and cannot be cleared.";
                RSPException ex = new RSPException(error,
                        "rsp.order.notClearableByState");
                ex.addProperty("id", id);
                ex.addProperty("state", state.toString());
                throw ex;

            }
        }
        // Commit runs only after every id has passed both checks and had its commands queued.
        ta.commit();
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }
}
