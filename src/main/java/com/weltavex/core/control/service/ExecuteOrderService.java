/*
 * Looks up one order by id, refuses it with an RSPException if its type is Template, and otherwise
 * commits an ExecuteOrderCommand for it in a fresh transaction.
 */
package com.weltavex.core.control.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.control.command.ExecuteOrderCommand;

public class ExecuteOrderService extends AbstractService
{
    private static final long serialVersionUID = 1L;


    public Argument getArgumentInstance()
    {
        return new Argument();
    }

    public ServiceResult doService(ServiceArgument argument)
    {
        Argument arg = (Argument) argument;
        ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
        // The id is expected to name an existing order, since the result is dereferenced straight
        // away.
        Order order = (Order) orderMap.getEntryBy(arg.orderId);
        // abort if order is a template
        if (order.getType().equals("Template"))
        {
            String msg =
                    new StringBuilder().append("The order ").append(order.getId())
                            .append(" is a Template and may not be executed!").toString();
            // Unlike the collection service, a Template here always throws, whatever breakOnError
            // holds.
            throw new RSPException(msg, "rsp.message", "message", msg);
        }
        ExecuteOrderCommand executeCommand = new ExecuteOrderCommand();
        executeCommand.setOrder(order);
        // The execute command only takes effect once this transaction commits.
        RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
        transaction.addCommand(executeCommand);
        transaction.commit();
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

    /**
     * orderId selects the order from the container's order map.
     */
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;
        public String orderId;
        public boolean breakOnError = false;
    }
}
