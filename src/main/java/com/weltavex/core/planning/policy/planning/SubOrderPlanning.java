/*
 * Turns each consume task into a separate sub order. plan copies a template order named by the
 * resource's "orderType" parameter, gives the copy a fresh id, the task's start date and the
 * task's absolute quantity, records the id on the task, then saves and plans it through commands.
 * unplan walks the recorded ids, clearing each sub order's workflow and removing the order, so it
 * depends on plan having filled the same "subOrders" list. validate checks only the resource side;
 * the task's "subOrders" parameter is checked when plan or unplan runs.
 */
package com.weltavex.core.planning.policy.planning;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.AddOrderCommand;
import com.weltavex.core.base.command.RemoveOrderCommand;
import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.StringListParameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.planning.command.ClearWorkflowCommand;
import com.weltavex.core.planning.command.PlanOrderCommand;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Creates and plans a sub order for every consume task. The ids of the sub
 * orders are tracked in a StringListParameter with id "subOrders" on the
 * task, so that they can be removed again on unplanning. Planning fails if
 * that parameter is missing.
 */
public class SubOrderPlanning
  extends AbstractPlanningPolicy {
  
    private static final long serialVersionUID = 1;
    /**
     * Id of the StringListParameter on the task that holds the ids of the sub orders created for
     * it; plan appends to it and unplan drains it.
     */
    private static final String SUB_ORDERS = "subOrders";
    protected static final String IGNORE_RECURSION_VALUE = "-";
    /**
     * Id of the string parameter on the resource whose value is both the key of the template order
     * in the order map and the type set on each copy.
     */
    protected static final String ORDER_TYPE_PARAMETER = "orderType";
    /**
     * Id of the float parameter on the template order's copy that receives the task quantity.
     */
    protected static final String QUANTITY = "quantity";
  
    public SubOrderPlanning() {
        super();
    }
  
    /**
     * Returns null on every path that does not throw, so nothing is added to the caller's
     * workflow; the sub order is planned on its own through PlanOrderCommand.
     */
    public Workflow plan(Task task, ListIterator<WorkflowElement> iterator, String direction) {
        // Handle only consume resources
        if (!task.getType().equals("Consume"))
            return null;
                
        Resource resource = task.getResource();
        StringParameter orderType = (StringParameter)resource.getParameterBy(ORDER_TYPE_PARAMETER);
        
        if(null == orderType){
            DataModelException rspe =  new DataModelException("Element $element with id $id not found on $parent with id $parentId .", "datamodel.secondaryElementNotFound");
            rspe.addProperty("element", StringParameter.class.getSimpleName());
            rspe.addProperty("id", ORDER_TYPE_PARAMETER);
            rspe.addProperty("parent", resource.getClass().getSimpleName());
            rspe.addProperty("parentId", resource.getId());
            throw rspe;
        }
        
        String orderTypeStr = orderType.getValue();
        
        // get the order, so we use that one as template for new orders
        ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
        // The order map entry keyed by the type string serves only as a template; the sub order is
        // a copy of it, and the template itself is not changed here.
        Order newOrder = (Order)orderMap.getEntryBy(orderTypeStr);
        
        if(null == newOrder){
            DataModelException rspe =  new DataModelException("Lookup failed for $className with key $key", "datamodel.agentObjectNotFound");
            rspe.addProperty("className", Order.class.getSimpleName());
            rspe.addProperty("key", orderTypeStr);
            throw rspe;
        }
        
        // create unique local id to find them later on
        String id = RSPContainerHelper.getUniqueId();

        // clone order to template
        Order sub = newOrder.getCopy();
        sub.setId(id);
        // The sub order carries the consuming task's start as its date.
        sub.setDate(task.getStart());
        sub.setType(orderTypeStr);
        
        // set quantity to planned quantity
        FloatParameter order_q = (FloatParameter)sub.getParameterBy(QUANTITY);
        
        if(null == order_q){
            DataModelException rspe =  new DataModelException("Element $element with id $id not found on $parent with id $parentId .", "datamodel.secondaryElementNotFound");
            rspe.addProperty("element", "Parameter");
            rspe.addProperty("id", QUANTITY);
            rspe.addProperty("parent", sub.getClass().getSimpleName());
            rspe.addProperty("parentId", sub.getId());
            throw rspe;
        }
        
        // The sign of the task quantity is dropped, so a task quantity of -5 gives a sub order
        // quantity of 5.
        order_q.setValue(Math.abs(task.getQuantity()));

        StringListParameter param = (StringListParameter)task.getParameterBy(SUB_ORDERS);
        
        if(null == param){
            DataModelException rspe =  new DataModelException("Element $element with id $id not found on $parent with id $parentId .", "datamodel.secondaryElementNotFound");
            rspe.addProperty("element", StringListParameter.class.getSimpleName());
            rspe.addProperty("id", SUB_ORDERS);
            rspe.addProperty("parent", task.getClass().getSimpleName());
            rspe.addProperty("parentId", task.getLocator().toString());
            throw rspe;
        }
        
        // The id is recorded before the order is added and planned; unplan uses this list to find
        // the order again.
        param.getValue().add(id);
        
        // save order
        AddOrderCommand addOrderCmd = new AddOrderCommand();
        addOrderCmd.setOrder(sub);
        addOrderCmd.doCommand();
        
        // plan order
        PlanOrderCommand planOrderCmd = new PlanOrderCommand();
        planOrderCmd.setOrder(sub);
        planOrderCmd.doCommand();
        
        return null;
    }
    
    /**
     * Removes every sub order recorded on a consume task; tasks of any other type return null
     * untouched.
     */
    public Workflow unplan(Task task){
        
        // Handle only consume resources
        if (!task.getType().equals("Consume")) {
            return null;
        }
        
        StringListParameter param = (StringListParameter)task.getParameterBy(SUB_ORDERS);
        
        if(null == param){
            DataModelException rspe =  new DataModelException("Element $element with id $id not found on $parent with id $parentId .", "datamodel.secondaryElementNotFound");
            rspe.addProperty("element", StringListParameter.class.getSimpleName());
            rspe.addProperty("id", SUB_ORDERS);
            rspe.addProperty("parent", task.getClass().getSimpleName());
            rspe.addProperty("parentId", task.getLocator().toString());
          throw rspe;
      }

      List subOrders = param.getValue();
      ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
      for(Iterator iter = subOrders.iterator(); iter.hasNext(); ) {
          String subOrder = (String)iter.next();
          Order order = (Order)orderMap.getEntryBy(subOrder);
          // Removing through the iterator empties the list entry by entry without a
          // ConcurrentModificationException, so after the loop the task holds no sub order ids.
          iter.remove();
          
          // The workflow is looked up with the order's id, so the workflow planned for a sub order
          // is expected under the same id as the order.
          Workflow w = RSPContainerHelper.getWorkflowMap(true).getEntryBy(order.getId());
          
          ClearWorkflowCommand cwc = new ClearWorkflowCommand();
          cwc.setWorkflow(w);
          // Each sub order's workflow is cleared before the order itself is removed.
          cwc.doCommand();
          
          RemoveOrderCommand roc = new RemoveOrderCommand();
          roc.setOrder(order);
          roc.doCommand();
      }

      // After all removals, the task's top-level core object is passed once to the current
      // transaction's filter update.
      TransactionThreadLocal.getTransaction().getFilter().update(task.getTopLevelCoreObject());
      
      return null;
      
    }
  
    /**
     * Checks that the resource defines the order type parameter.
     */
    public void validate(IPolicyContainer container) {
        // The inherited check throws unless the container is a Resource, which makes the cast
        // below hold.
        super.validate(container);
        
        Resource resource = (Resource)container;
        
        // Only the resource's order type is checked here; the "subOrders" parameter lives on the
        // task and is checked at planning time.
        StringParameter orderType = (StringParameter)resource.getParameterBy(ORDER_TYPE_PARAMETER);
        
        if(null == orderType ){
            DataModelException rspe =  new DataModelException("Element $element with id $id not found on $parent with id $parentId .", "datamodel.secondaryElementNotFound");
            rspe.addProperty("element", "Parameter");
            rspe.addProperty("id", ORDER_TYPE_PARAMETER);
            rspe.addProperty("parent", resource.getClass().getSimpleName());
            rspe.addProperty("parentId", resource.getId());
            throw rspe;
        }
    }
    
}
