/*
 * Changes an order's date and, when the order has a workflow, reschedules that workflow for the
 * new date. doService looks up the order by id and throws a lookup error if it is absent, then
 * looks up a workflow under the same id. Without a workflow it commits only a SetOrderDataCommand.
 * With one, it queues a workflow rollback, the order date change and a replan, sets the workflow's
 * own date directly in between, and commits once.
 */
package com.weltavex.core.planning.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.SetOrderDataCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.control.command.RollbackWorkflowCommand;
import com.weltavex.core.planning.command.PlanWorkflowCommand;

public class ShiftOrderDateAndRescheduleService extends AbstractService
{

    private static final long serialVersionUID = 1L;

    /**
     * orderId is the key for both the order map and the workflow map; date is written to the order
     * and, when one exists, to the workflow.
     */
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;

        public String             orderId;
        public long               date;
    }

    @Override
    public Argument getArgumentInstance()
    {
        return new Argument();
    }

    @Override
    public ServiceResult doService(ServiceArgument argument) throws Exception
    {
        Argument arg = (Argument)argument;

        ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
        Order order = (Order)orderMap.getEntryBy(arg.orderId);
        if (order == null)
        {
            // The message placeholders match the properties added below, which hold "order" and
            // the requested id.
            RSPException ex = new RSPException("Lookup failed for $className with key $key",
             "datamodel.agentObjectNotFound");
            ex.addProperty("className", "order");
            ex.addProperty("key", arg.orderId);
            throw ex;
        }
    
        Workflow workflow = null;
        // This map call may return null, which is handled like a missing entry and leads to the
        // date-only path.
        ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(false);
        if (workflowMap != null)
        {
            workflow = (Workflow)workflowMap.getEntryBy(arg.orderId);
        }

        if (workflow == null)
        {
            // no workflow, so updating the date of the order is enough
            SetOrderDataCommand command = new SetOrderDataCommand();
            command.setOrder(order);
            command.setDate(arg.date);

            RSPTransaction tx = FeatherliteAgent.getTransaction(this);
            tx.addCommand(command);
            tx.commit();
        }
        else
        {
            // do the full re-scheduling
            RSPTransaction tx = FeatherliteAgent.getTransaction(this);
    
            // 0) rollback the workflow
            RollbackWorkflowCommand rollbackCommand = new RollbackWorkflowCommand();
            // The rollback is queued first, ahead of the date change and the replan in the same
            // transaction.
            rollbackCommand.setWorkflow(workflow);
            tx.addCommand(rollbackCommand);
            // 1) set the date of the order
            SetOrderDataCommand orderCommand = new SetOrderDataCommand();
            orderCommand.setOrder(order);
            orderCommand.setDate(arg.date);
            tx.addCommand(orderCommand);
            
            // 1 b) set the date of the workflow and refresh it
            workflow.setDate(arg.date);
            workflow.refresh();
            // 2) replan the workflow
            PlanWorkflowCommand planWorkflowCommand = new PlanWorkflowCommand();
            planWorkflowCommand.setWorkflow(workflow);
            tx.addCommand(planWorkflowCommand);
            // 3) commit the transaction
            tx.commit();
        }

        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

}
