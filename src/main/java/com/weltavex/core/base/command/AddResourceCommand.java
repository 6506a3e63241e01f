/*
 * Adds one resource to the container's resource map, reports it to the current transaction's
 * filter as added, and saves it through the resource DAO when intrinsic persistence is available.
 * doCommand throws for a null resource, for an id already in the map unless the
 * isOverWriteAgentObject configuration is true for this class, and for a null or blank id. The
 * added flag, set right after the map entry is made, lets undo skip everything when doCommand
 * stopped earlier.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * The AddResourceCommand allows to add a resource to the resource map.
 * 
 */
public class AddResourceCommand extends AbstractCommand {

	/**
	 * Flag to remember that something had been added during execution.
	 */
	boolean added = false;
	private Resource resource;

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doCommand() {
		if (resource == null)
			throw new RSPException("Resource is null!",
					"rsp.null", "something", "Resource");
		ElementMap map = RSPContainerHelper.getResourceMap(true);
		String id = resource.getId();
		// The duplicate lookup runs before the blank-id check, so a null id is first passed to
		// containsKey.
		if (map.containsKey(id)
				&& !RSPConfig.getPropertyBool(this.getClass().getName(),
						"isOverWriteAgentObject", null)) {
			throw new RSPException("$something with id $id already exists!",
					"rsp.existWithId", "id", id, "something", "Resource");
		}
		if (id == null || id.trim().length() == 0) {
			RSPException ex = new RSPException(
					"Will not add a resource with empty id to element map.",
					"datamodel.nullPointer");
			ex.addProperty("fieldName", "id");
			ex.addProperty("className", resource.getClass().getSimpleName());
			throw ex;
		}
		map.addEntry(resource);
		// Because added is set before saving, undo can still remove the map entry after a
		// persistence failure.
		added = true;
		TransactionThreadLocal.getTransaction().getFilter().add(resource);
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true)
						.getResourceDAO().save(resource);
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

	public void setResource(Resource resource) {
		this.resource = resource;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void undo() {
		if (!added)
			return;
		ElementMap map = RSPContainerHelper.getResourceMap(true);
		// Undo removes the resource object from the map and then from storage, logging any storage
		// failure without rethrowing it.
		map.removeEntry(resource);
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true)
						.getResourceDAO().remove(resource);
			} catch (Exception ex) {
				logger.error(ex, ex);
			}
		}
	}
}
