/*
 * Returns the tasks of an order by checking that its id is in the order map, then handing the same
 * id to WorkflowToTaskNavigator as a workflow id.
 */
package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Task;

import java.util.ArrayList;
import java.util.List;

public class OrderToTaskNavigator extends AbstractNavigator<Task> {

    private static final long serialVersionUID = 1L;
    private String orderId;
    
    public OrderToTaskNavigator() {};
    
    public OrderToTaskNavigator(String orderId){
        this.orderId = orderId;
    }

    @Override
    public List<Task> perform() {
        List<Task> list = new ArrayList<Task>();
        try {
            // An unknown order id returns the initial empty list, and no workflow lookup is made.
            Order order = RSPContainerHelper.getOrderMap(true).getEntryBy(orderId);
            if( order != null ) {
                WorkflowToTaskNavigator nav = new WorkflowToTaskNavigator();
                nav.setWorkflowId(orderId);
                list = nav.perform(); 
            }          

        } catch (Exception e) {
            // Failures in the lookup or in the delegated navigation are rethrown as one navigation
            // RSPException with the original as cause.
            logger.error(e,e);
            RSPException ie = new RSPException("Exception in order to task navigation. ", "rsp.navigation.error", e);
            ie.addProperty("parent", "Order");
            ie.addProperty("child", "Task");         
            throw ie;
        }
        return list;
    }

    /**
     * @param orderId the id of the order to get tasks for
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }    
}
