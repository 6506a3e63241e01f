/*
 * Base for confirmation policies that replan the orders touching a resource. A subclass first
 * calls retrievePlannedOrders to gather the orders of the resource's activities that are at or
 * before PLANNED. It then calls cancelOrders to clear their workflows and reset them to CREATED,
 * and finally scheduleOrders with the same list to plan and execute them again. All lookups go
 * through RSPContainerHelper's shared order map, workflow map and control handler.
 */
package com.weltavex.core.control.policy.confirmation;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.SetOrderStateCommand;
import com.weltavex.core.base.model.Activity;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.control.command.ExecuteWorkflowCommand;
import com.weltavex.core.control.handler.ControlHandler;
import com.weltavex.core.planning.command.ClearWorkflowCommand;
import com.weltavex.core.planning.command.PlanOrderCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractRescheduleConfirmationPolicy extends
        AbstractConfirmation {

    private static final long serialVersionUID = 1L;
    /**
     * Threshold in milliseconds that subclasses compare against the gap between the current time
     * and the planned task end.
     */
    protected long rescheduleDelay = 100L;


    /**
     * Task types added through the add methods; because this is a set, adding the same type twice
     * keeps a single entry.
     */
    protected Set<String> rescheduleByTaskType = new HashSet<String>();


    @SuppressWarnings("unchecked")
    protected List<Order> retrievePlannedOrders(Task task,
            Comparator<Order> orderComparator) {
        // Walks every activity on the task's resource; the raw map types force the unchecked casts
        // below.
        Set entrySet = task.getResource()
                .getActivityMap().entrySet();
        // A set, so an order with several activities on this resource is collected only once.
        Set<Order> orders = new HashSet<Order>();

        for (Map.Entry entry : (Set<Map.Entry>) entrySet) {
            Activity activity = (Activity) entry.getValue();

            activity.getLocator();
            String orderNetId = activity.getOrderNetId();
                Order order = RSPContainerHelper.getOrderMap(true)
                        .getEntryBy(orderNetId);
            PlanningState state = order.getState();
            // Keeps only orders whose state compares at or before PLANNED in the enum order.
            if (PlanningState.PLANNED.compareTo(state) >= 0) {
                    orders.add(order);
                }
        }

        ArrayList<Order> orderList = new ArrayList<Order>(orders);

        // Without a comparator, the list keeps the set's unspecified iteration order.
        if (orderComparator != null) {
            Collections.sort(orderList, orderComparator);
        }

        return orderList;
    }

    protected void cancelOrders(List<Order> orderList) {
        ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);
        ControlHandler controlHandler = RSPContainerHelper
                .getControlHandler(true);

        for (Order order : orderList) {
            Workflow workflow = (Workflow) workflowMap.getEntryBy(order.getId());
            // Orders that have no workflow in the map are skipped and keep their current state.
            if (workflow != null) {
                // The workflow is removed from the control handler before it is cleared, and the
                // order is then set back to CREATED, ready for scheduleOrders.
                controlHandler.removeEntryBy(workflow.getId());
 
                ClearWorkflowCommand clearCommand = new ClearWorkflowCommand();
                clearCommand.setWorkflow(workflow);
                clearCommand.doCommand();
                SetOrderStateCommand setOrderStateCommand = new SetOrderStateCommand();
                setOrderStateCommand.setOrder(order);
                setOrderStateCommand.setTargetState(PlanningState.CREATED);
                setOrderStateCommand.doCommand();
            }
        }
    }

    protected void scheduleOrders(List<Order> orderList) {
        ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);

        for (Order order : orderList) {
            PlanOrderCommand planOrderCommand = new PlanOrderCommand();
            // Planning failures do not throw, so the loop goes on with the remaining orders.
            planOrderCommand.setExceptionOnError(false);
            planOrderCommand.setOrder(order);
            planOrderCommand.doCommand();
            // The workflow produced by planning is looked up by the order id and started at once.
            Workflow workflow = (Workflow) workflowMap.getEntryBy(order.getId());

            ExecuteWorkflowCommand executeWorkflowCommand = new ExecuteWorkflowCommand();
            executeWorkflowCommand.setWorkflow(workflow);
            executeWorkflowCommand.doCommand();
            }

        }

   public void addRescheduleTaskType(String type) {
        this.rescheduleByTaskType.add(type);
    }

   public void removeRescheduleTaskType(String type) {
        this.rescheduleByTaskType.remove(type);
    }

   public void addRescheduleTaskTypeList(List<String> typeList) {
        for (String type : typeList) {
            addRescheduleTaskType(type);
        }
    }

}
