/*
 * Looks up one order by id and runs a single PlanOrderStepCommand on it in the service's
 * transaction. SUCCESS is returned once commit returns, so a failure there surfaces as an
 * exception rather than an error result.
 */
package com.weltavex.core.planning.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.planning.command.PlanOrderStepCommand;

/**
 * The service executing a plan order step command for an order.
 */
public class PlanOrderStepService extends AbstractService
{
    private static final long serialVersionUID = 1L;

    /**
     * The service argument
     */
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;
        /**
         * The id of the object on which the service is to be applied.
         */
        public String orderId;
    }

    public PlanOrderStepService()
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
        ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
        // The order is fetched from the shared order map by the argument's id. The command
        // receives whatever the lookup returns.
        Order order = (Order) orderMap.getEntryBy(arg.orderId);
        PlanOrderStepCommand command = new PlanOrderStepCommand();
        command.setOrder(order);
        RSPTransaction ta = FeatherliteAgent.getTransaction(this);
        ta.addCommand(command);
        // The command is queued first and runs through this commit, which is the only commit in
        // this service.
        ta.commit();
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }
}
