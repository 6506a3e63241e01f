/*
 * Removes every resource in the resource map by queuing one remove command per resource in a
 * single transaction and committing it once.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.RemoveResourceCommand;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RemoveAllResourceService extends AbstractService
{
    private static final long serialVersionUID = 1L;
    
    @Override
    public ServiceArgument getArgumentInstance() {
        // The service takes no argument, and doService never reads the one it is given.
        return null;
    }
    
    @Override
    public ServiceResult doService(final ServiceArgument argument) {
        final ElementMap resourceMap = RSPContainerHelper.getResourceMap(true);
        final List<Resource> resources = new ArrayList<Resource>();
        final Collection<String> ids = resourceMap.keySet();
        final RSPTransaction tr = FeatherliteAgent.getTransaction(this);
        // Commands are only queued inside the loop; nothing in it removes entries from the map
        // directly.
        for (final String id : ids) {
            final Resource resource = (Resource)resourceMap.getEntryBy(id);
            resources.add(resource);
            final RemoveResourceCommand cmd = new RemoveResourceCommand();
            cmd.setResource(resource);
            tr.addCommand(cmd);
        }
        // With an empty map no command is added, and an empty transaction is committed.
        tr.commit();
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }
}
