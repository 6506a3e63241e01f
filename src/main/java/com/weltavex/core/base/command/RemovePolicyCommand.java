/*
 * Removes the policy registered under a type key from a core object, but only if that object
 * implements IPolicyContainer. Any other object passes the null check and is left unchanged, with
 * no lock, filter update or persistence. The policy name found under the key is kept so undo can
 * register it again with addPolicy. After the removal the object is reported as updated to the
 * transaction filter and persisted through updateCoreObject when intrinsic persistence is on.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Removes a Policy from an IPolicyContainer.
 */
public class RemovePolicyCommand extends AbstractCommand {

    private ICoreObject coreObject;
    private String type;
    /**
     * Has no setter; its value comes only from the policy map lookup in doCommand.
     */
    private String policyName;

    @Override
	public void doCommand() {
        if (coreObject == null) {
            throw new RSPException("RSPCoreObject is null!", "rsp.null", "something", "RSPCoreObject");
        }
        if (coreObject instanceof IPolicyContainer) {
            lockObject(coreObject);
            // Read before removePolicy so the name under this type survives the removal and can be
            // re-added by undo.
            policyName = ((IPolicyContainer) coreObject).getPolicyMap().get(type);
            ((IPolicyContainer) coreObject).removePolicy(type);
            TransactionThreadLocal.getTransaction().getFilter().update(coreObject);
            if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
                try {
                    updateCoreObject(coreObject);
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
    }

    @Override
	public void undo() {
        ((IPolicyContainer) coreObject).addPolicy(type, policyName);
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
            try {
                updateCoreObject(coreObject);
            } catch (Exception e) {
                // A failed updateCoreObject during undo is only logged.
                logger.error(e, e);
            }
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCoreObject(ICoreObject coreObject) {
        this.coreObject = coreObject;
    }
}
