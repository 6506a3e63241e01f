/*
 * Sets the policy stored under one type key on a policy container, and undo puts the former policy
 * back. doCommand reads the current entry for that type from the policy map into formerType, calls
 * addPolicy with the new key and tells the transaction filter. Locking and persistence happen only
 * when the container is also an ICoreObject. undo calls addPolicy with the former value.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class SetPolicyCommand extends AbstractCommand {
	private IPolicyContainer coreObject;
	private String type;
	private String key;
	/**
	 * Holds the previous map value for type; it is null when the type had no entry, and undo
	 * passes that null to addPolicy unchanged.
	 */
	private String formerType;

	public SetPolicyCommand() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doCommand() {
		if (coreObject == null) {
			throw new RSPException("PolicyContainer is null!",
					"rsp.null", "something", "PolicyContainer");
		} else {
			// A container that is not an ICoreObject is neither locked nor persisted; it is only
			// reported to the filter.
			if (coreObject instanceof ICoreObject)
				lockObject((ICoreObject) coreObject);

			// The map is keyed by type. For example, with an existing entry "planning" -> "A",
			// setting key "B" leaves formerType = "A", and undo calls addPolicy("planning", "A").
			formerType = coreObject.getPolicyMap().get(type);

			coreObject.addPolicy(type, key);
			TransactionThreadLocal.getTransaction().getFilter()
					.update(coreObject);

			if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && coreObject instanceof ICoreObject) {
				try {
					updateCoreObject((ICoreObject) coreObject);
				} catch (Exception e) {
					logger.error(e, e);

					RSPException e2 = new RSPException(
							"Persistence operation failed in command "
									+ getClass().getSimpleName(),
							"rsp.command.persistence.failed");
					e2.addProperty("command", getClass()
							.getSimpleName());

					throw e2;
				}
			}
		}
	}

	@Override
	public void undo() {
		// Errors from updateCoreObject in undo are logged and not rethrown.
		coreObject.addPolicy(type, formerType);
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && coreObject instanceof ICoreObject) {
			try {
				updateCoreObject((ICoreObject)coreObject);
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setCoreObject(final IPolicyContainer coreObject) {
		this.coreObject = coreObject;
	}

	public void setType(String type) {
		this.type = type;
	}
}
