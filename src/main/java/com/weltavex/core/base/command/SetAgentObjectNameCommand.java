/*
 * Renames an agent object and persists it through the DAO that matches its concrete type: Order,
 * Resource, Script or Workflow. Two flags record progress so that undo reverts only what doCommand
 * did. nameSet turns true after the in-memory rename, and persisted turns true after a DAO update
 * that completed. With intrinsic persistence on, any other agent object type is renamed in memory,
 * but its persistence branch throws and surfaces as the generic persistence failure.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class SetAgentObjectNameCommand extends AbstractCommand
{
    /**
     * The object must also be an ICoreObject, because doCommand casts it for lockObject, otherwise
     * a ClassCastException is thrown.
     */
    protected IAgentObject agentObject;

    protected String name;

    protected String initialName;

    /**
     * Tells undo whether the name in memory was changed and so needs to be put back.
     */
    protected boolean nameSet;

    /**
     * Stays false when intrinsic persistence is off or the DAO call failed, and undo then skips
     * the store.
     */
    protected boolean persisted;

    public IAgentObject getAgentObject()
    {
        return agentObject;
    }

    public void setAgentObject(IAgentObject agentObject)
    {
        this.agentObject = agentObject;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public void doCommand()
    {
        if (agentObject == null)
        {
            throw new RSPException("AgentObject is null!", "rsp.null", "something", "AgentObject");
        }

        lockObject((ICoreObject) agentObject);

        initialName = agentObject.getName();
        agentObject.setName(name);
        // The flag is set before filtering and persisting, so a later failure still lets undo
        // restore the old name.
        nameSet = true;

        TransactionThreadLocal.getTransaction().getFilter().update(agentObject);

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            try
            {
                // The first matching type wins, so an object implementing several of these types
                // goes to the DAO checked earliest.
                if (agentObject instanceof Order)
                {
                    RSPContainerHelper.getPersistenceHandler(true).getOrderDAO().update((Order) agentObject);
                }
                else if (agentObject instanceof Resource)
                {
                    RSPContainerHelper.getPersistenceHandler(true).getResourceDAO().update((Resource) agentObject);
                }
                else if (agentObject instanceof Script)
                {
                    RSPContainerHelper.getPersistenceHandler(true).getScriptDAO().update((Script) agentObject);
                }
                else if (agentObject instanceof Workflow)
                {
                    RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().update((Workflow) agentObject);
                }
                else
                {
                    String messageKey = "rsp.unsupportedCommandArgument";
                    String[] args = new String[] { "agentObject", agentObject.toString(), "class", agentObject.getClass().getSimpleName() };
                    String defaultMessage = "Application of this command to $agentObject of $class is not supported yet.";
                    // Thrown inside the try, so it is logged below and the caller sees
                    // rsp.command.persistence.failed instead of this key.
                    throw new RSPException(defaultMessage, messageKey, args);
                }
                // Reached only after one of the four DAO updates has returned.
                persisted = true;
            }
            catch (Exception e)
            {
                logger.error(e, e);
                RSPException e1 = new RSPException("Persistence operation failed in command " + getClass().getSimpleName(),
                        "rsp.command.persistence.failed");
                e1.addProperty("command", getClass().getSimpleName());
                throw e1;
            }
        }
    }

    @Override
    public void undo()
    {
        // undo does nothing when doCommand never ran or failed before the rename.
        if (!nameSet)
        {
            return;
        }
        agentObject.setName(initialName);
        // The old name is restored in memory even when nothing was persisted.
        if (!persisted)
        {
            return;
        }

        // No persistence-support check is needed here, because persisted is true only when support
        // was on during doCommand.
        try
        {
            if (agentObject instanceof Order)
            {
                RSPContainerHelper.getPersistenceHandler(true).getOrderDAO().update((Order) agentObject);
            }
            else if (agentObject instanceof Resource)
            {
                RSPContainerHelper.getPersistenceHandler(true).getResourceDAO().update((Resource) agentObject);
            }
            else if (agentObject instanceof Script)
            {
                RSPContainerHelper.getPersistenceHandler(true).getScriptDAO().update((Script) agentObject);
            }
            else if (agentObject instanceof Workflow)
            {
                RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().update((Workflow) agentObject);
            }
            else
            {
                String messageKey = "rsp.unsupportedCommandArgument";
                String[] args = new String[] { "agentObject", agentObject.toString(), "class", agentObject.getClass().getSimpleName() };
                String defaultMessage = "Application of this command to $agentObject of $class is not supported yet.";
                throw new RSPException(defaultMessage, messageKey, args);
            }
        }
        catch (Exception e)
        {
            // Every error, including an unsupported type, is only logged, so the in-memory rename
            // stays reverted.
            logger.error(e, e);
        }
    }
}
