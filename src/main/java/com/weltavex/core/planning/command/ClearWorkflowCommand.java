package com.weltavex.core.planning.command;

import com.weltavex.core.base.command.SetStateCommand;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.planning.policy.PlanningPolicy;

import java.util.Collection;
import java.util.Iterator;

/**
 * Command which unschedules the {@link Task}s of the {@link Workflow}, removes
 * their activities and operators and then removes the {@link Workflow}.
 * This command cannot be undone.
 */
public class ClearWorkflowCommand extends SetStateCommand
{

    protected Workflow workflow;


    @Override
    public void doCommand()
    {
        if (workflow == null)
        {
            return;
        }

        lockObject(workflow);
        Collection allTasks = workflow.getElementsFlatList();
        Resource resource;
        // remove task from resource
        for (Iterator it = allTasks.iterator(); it.hasNext();)
        {
            Task task = (Task) it.next();
            resource = detach(task);
            if (resource == null)
            {
                continue;
            }

            removeActivity(task, true);
            removeOperators(task, true);

            try
            {
                ((PlanningPolicy) resource.getPolicyBy("PlanningPolicy")).unplan(task);
            }
            catch (Exception e)
            {
                logger.error(e, e);
            }
        }

        // remove the workflow from the filter
        TransactionThreadLocal.getTransaction().getFilter().remove(workflow);

        removeWorkflow(workflow);
    }

    public void setWorkflow(Workflow workflow)
    {
        this.workflow = workflow;
    }

    @Override
    public void undo()
    {
        logger.warn("this command cannot be undone without breaking the data consistency!");
    }
}
