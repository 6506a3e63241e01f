/*
 * Detaches a StateVariable from a Resource. It checks that both are set, locks the resource,
 * reports the resource as updated to the transaction filter and, when intrinsic persistence is on,
 * deletes the variable through the state variable DAO. Undo reattaches the same variable instance
 * to the resource and saves it through the DAO. Both setters must be called before doCommand.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Removes a State Variable from a Resource.
 */
public class RemoveStateVariableCommand extends AbstractCommand {

    private Resource resource;
    private StateVariable<?> stateVariable;

    @Override
	public void doCommand() {
        if (resource == null) {
            throw new RSPException("Resource is null!", "rsp.null", "something", "Resource");
        }
        if (stateVariable == null) {
            throw new RSPException("StateVariable is null!", "rsp.null", "something",
                    "StateVariable");
        }
        lockObject(resource);
        // The in-memory removal happens before the DAO call, so a failed delete is reported by the
        // rethrown RSPException while the variable is already detached from the resource.
        resource.removeStateVariable(stateVariable);

        // The owning resource, not the variable, is reported as updated.
        TransactionThreadLocal.getTransaction().getFilter().update(resource);
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
            try {
                RSPContainerHelper.getPersistenceHandler(true).getStateVariableDAO().remove(stateVariable);
            } catch (Exception e) {
                logger.error(e, e);
                RSPException pe = new RSPException(
                        "Persistence operation failed in command " + this.getClass().getSimpleName(),
                        "rsp.command.persistence.failed");
                pe.addProperty("command", this.getClass().getSimpleName());
                throw pe;
            }
        }
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public void setStateVariable(StateVariable<?> stateVariable) {
        this.stateVariable = stateVariable;
    }

    @Override
	public void undo() {
        // Undo has no null checks and relies on the resource and variable that doCommand already
        // checked.
        resource.addStateVariable(stateVariable);
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
            try {
                RSPContainerHelper.getPersistenceHandler(true).getStateVariableDAO().save(stateVariable);
            } catch (Exception e) {
                // A failed save during undo is only logged, not rethrown.
                logger.error(e, e);
            }
        }
    }
}
