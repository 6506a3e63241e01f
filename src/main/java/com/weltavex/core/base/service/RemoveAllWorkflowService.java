/*
 * Removes every workflow in the workflow map by queuing one remove command per workflow in a
 * single transaction and committing it once.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.RemoveWorkflowCommand;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RemoveAllWorkflowService
extends AbstractService
{
    private static final long serialVersionUID = 1L;
    
    public ServiceArgument getArgumentInstance() {
        // The service takes no argument, and doService never reads the one it is given.
        return null;
    }
    
    public ServiceResult doService(final ServiceArgument argument) {
        final ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);
        final List<Workflow> workflows = new ArrayList<Workflow>();
        final Collection<String> ids = workflowMap.keySet();
        final RSPTransaction tr = FeatherliteAgent.getTransaction(this);
        // Commands are only queued inside the loop; nothing in it removes entries from the map
        // directly.
        for (final String id : ids) {
            final Workflow workflow = (Workflow)workflowMap.getEntryBy(id);
            workflows.add(workflow);
            final RemoveWorkflowCommand cmd = new RemoveWorkflowCommand();
            cmd.setWorkflow(workflow);
            tr.addCommand(cmd);
        }
        // With an empty map no command is added, and an empty transaction is committed.
        tr.commit();
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }
}
