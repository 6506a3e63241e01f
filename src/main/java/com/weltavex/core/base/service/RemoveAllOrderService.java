/*
 * Removes every order in the order map by queuing one remove command per order in a single
 * transaction and committing it once.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.RemoveOrderCommand;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RemoveAllOrderService extends AbstractService
{
    private static final long serialVersionUID = 1L;
    
    @Override
    public ServiceArgument getArgumentInstance() {
        // The service takes no argument, and doService never reads the one it is given.
        return null;
    }
    
    @Override
    public ServiceResult doService(final ServiceArgument argument) {
        final ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
        final List<Order> orders = new ArrayList<Order>();
        final Collection<String> ids = orderMap.keySet();
        final RSPTransaction tr = FeatherliteAgent.getTransaction(this);
        // Commands are only queued inside the loop; nothing in it removes entries from the map
        // directly.
        for (final String id : ids) {
            final Order order = (Order)orderMap.getEntryBy(id);
            orders.add(order);
            final RemoveOrderCommand cmd = new RemoveOrderCommand();
            cmd.setOrder(order);
            tr.addCommand(cmd);
        }
        // With an empty map no command is added, and an empty transaction is committed.
        tr.commit();
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }
}
