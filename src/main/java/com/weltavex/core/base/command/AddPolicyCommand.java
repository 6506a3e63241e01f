/*
 * Records a policy reference, a type mapped to a lookup key, on a core object that implements
 * IPolicyContainer. doCommand throws on a null object but does nothing for an object that is not a
 * policy container, leaving added false so undo is a no-op. Otherwise it locks the object, refuses
 * an existing type unless overwriting is configured, adds the policy, reports the object to the
 * transaction filter and, with intrinsic persistence, stores it through the inherited
 * updateCoreObject.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * The AddPolicyCommand allows to add the reference of a policy given by a key
 * and a type to an IPolicyContainer object.
 * 
 */
public class AddPolicyCommand extends AbstractCommand {

	private ICoreObject coreObject;
	private String type;
	private String lookupKey;
	/**
	 * Flag to remember that something had been added during execution.
	 */
	private boolean added = false;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doCommand() {
		if (coreObject == null)
			throw new RSPException("RSPCoreObject is null!",
					"rsp.null", "something", "RSPCoreObject");
		if (!(coreObject instanceof IPolicyContainer))
			return;

		lockObject(coreObject);
		// Duplicates are detected by type, the policy map key, not by lookup key, and the check
		// runs only after the lock is taken.
		if (((IPolicyContainer) coreObject).getPolicyMap().containsKey(type)
				&& !RSPConfig.getPropertyBool(this.getClass().getName(),
						"isOverWriteAgentObject", null)) {
			throw new RSPException("$something with id $id already exists!",
					"rsp.existWithId", "id", type, "something", "Policy");
		}
		((IPolicyContainer) coreObject).addPolicy(type, lookupKey);
		added = true;
		TransactionThreadLocal.getTransaction().getFilter().update(coreObject);
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				updateCoreObject(coreObject);
			} catch (Exception ex) {
				logger.error(ex, ex);
				RSPException ex2 = new RSPException(
						"Persistence operation failed in command "
								+ getClass().getSimpleName(),
						"rsp.command.persistence.failed");
				ex2.addProperty("command", getClass().getSimpleName());
				throw ex2;
			}
		}
	}

	@Override
	public void undo() {
		// The cast below is reached only when added is true, which doCommand sets only after
		// confirming the object is an IPolicyContainer.
		if (!added)
			return;
		((IPolicyContainer) coreObject).removePolicy(type);
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				updateCoreObject(coreObject);
			} catch (Exception ex) {
				logger.error(ex, ex);
			}
		}
	}

	public void setKey(String key) {
		lookupKey = key;
	}

	public void setCoreObject(ICoreObject coreobject) {
		coreObject = coreobject;
	}

	public void setType(String t) {
		type = t;
	}
}
