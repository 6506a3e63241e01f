/*
 * When a task on a resource is confirmed as executed and the confirmation is off schedule, replans
 * that resource's planned orders in date order. It cancels the whole list first and then
 * reschedules the same list. The policy is valid only on resources.
 */
package com.weltavex.core.control.policy.confirmation;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.query.comparator.OrderByDateComparator;

import java.util.List;

public class RescheduleConfirmationPolicy extends
    AbstractRescheduleConfirmationPolicy {

    private static final long serialVersionUID = 1L;

    @Override
    public void executed(Task task) {
        long executionDuration = Math.abs(System.currentTimeMillis()
            - task.getEnd());
        // Math.abs makes early and late confirmations count alike: with end 10000 and now 10250,
        // the gap of 250 exceeds the default 100 and triggers rescheduling, while 10050 gives 50
        // and does nothing.
        if (executionDuration > rescheduleDelay) {
            List<Order> plannedOrders = retrievePlannedOrders(task,
                new OrderByDateComparator());
            cancelOrders(plannedOrders);
            scheduleOrders(plannedOrders);
        }
    }

    /**
     * This policy can be used on resources only.
     * @see com.weltavex.core.base.policy.AbstractPolicy#validate(com.weltavex.core.base.model.IPolicyContainer)
     */
    @Override
    public void validate(IPolicyContainer container) {
        if (! (container instanceof Resource)) {
            String infoString = this.getClass().getSimpleName()
                + " con be configured on Resource objects only.";
            RSPException exception = new RSPException(infoString, "rsp.message");
            exception.addProperty("message", infoString);
            throw exception;
        }
    }

}
