/*
 * Gathers the violations tied to an order. It lists the order's tasks through
 * WorkflowToTaskNavigator and maps each task's resource id to a Resource. Then it asks every
 * registered ViolationHandler for the violations caused by each resource's locator and joins the
 * answers. The elapsed time is logged on success.
 */
package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.handler.ObserverHandler;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.violations.AbstractViolation;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.planning.handler.ViolationHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrderToViolationsNavigator extends AbstractNavigator<AbstractViolation> {

    private static final long serialVersionUID = 1L;
    private String orderId;

    public OrderToViolationsNavigator() {
    };

    public OrderToViolationsNavigator(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public List<AbstractViolation> perform() {
        long startTime = System.currentTimeMillis();
        List<AbstractViolation> list = new ArrayList<AbstractViolation>();
        // A HashSet, so a resource used by several tasks is queried once; the order of resources,
        // and so of the returned violations, is not fixed.
        Set<Resource> resourceList = new HashSet<Resource>();
        try {
            WorkflowToTaskNavigator nav = new WorkflowToTaskNavigator();
            nav.setWorkflowId(orderId);
            List<Task> taskList = nav.perform();

            for (int i = 0; i < taskList.size(); i++) {
                Task t = taskList.get(i);
                String resId = t.getResourceId();
                Resource resource = RSPContainerHelper.getResourceMap(true).getEntryBy(resId);
                // Tasks whose resource id is not in the resource map are skipped.
                if (resource != null) {
                    resourceList.add(resource);
                }
            }
            ObserverHandler obsHandler = RSPContainerHelper.getObserverHandler(false);
            // Without an observer handler the result stays empty.
            if( obsHandler != null ) {
                Collection<ViolationHandler> handler = obsHandler.getObserversOfType(ViolationHandler.class);
                for( Resource resource : resourceList ) {
                    Locator p = resource.getLocator();
                for (ViolationHandler viHandler : handler) {
                    list.addAll(viHandler.getViolationsCausedBy(p));
                }
                }
            }
            long endTime = System.currentTimeMillis();
            logger.info("took ms = " + (endTime - startTime));
        } catch (Exception e) {
            logger.error(e, e); 
            logger.error(e, e);
            RSPException ie = new RSPException("Exception in order to violation navigation. ", "rsp.navigation.error", e);
            ie.addProperty("parent", "Order");
            ie.addProperty("child", "Task");
            throw ie;
        }
        
        
        return list;
    }
    
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
