/*
 * Adds a whole collection of resources to the container's resource map in one call and reports
 * each one as added to the current transaction's filter. With intrinsic persistence it saves the
 * collection through the resource DAO in a single call, logging a failure and rethrowing it as an
 * RSPException that names the command. No id or duplicate checks are made and no lock is taken.
 * Undo removes the same collection from the map and from storage, logging storage errors only.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import java.util.Collection;

/**
 * The AddResourceCollectionCommand allows to add a collection of resources to
 * the resource map.
 * 
 */
public class AddResourceCollectionCommand extends AbstractCommand {

	private Collection<Resource> resources;

	@SuppressWarnings("unchecked")
	@Override
	public void doCommand() {
		ElementMap map = RSPContainerHelper.getResourceMap(true);
		map.addAll(resources);
		// The filter receives one add call per resource, after the whole collection is already in
		// the map.
		for (Resource res : resources) {
			TransactionThreadLocal.getTransaction().getFilter().add(res);
		}

		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true)
						.getResourceDAO().save(resources);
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

	public void setResources(Collection<Resource> r) {
		resources = r;
	}

	@Override
	public void undo() {
		ElementMap map = RSPContainerHelper.getResourceMap(true);
		map.removeAll(resources);
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true)
						.getResourceDAO().remove(resources);
			} catch (Exception ex) {
				logger.error(ex, ex);
			}
		}
	}
}
