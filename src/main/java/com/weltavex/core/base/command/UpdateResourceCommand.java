/*
 * Replaces the stored resource that has the same id as a supplied resource in the resource map
 * and, when intrinsic persistence is supported, in the resource DAO. doCommand keeps the stored
 * entry in initialResource and locks it before the swap, and undo writes that saved entry back to
 * the map and the DAO. setResource must be called first, because doCommand throws on a null
 * resource.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.persistence.dao.ResourceDAO;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class UpdateResourceCommand extends AbstractCommand 
{
	private Resource resource;	
	/**
	 * The entry found under the resource's id when doCommand ran; if there was none it is null,
	 * and undo then does nothing.
	 */
	private Resource initialResource;

	@Override
	public void doCommand() {
		if (resource != null) {
						
			ElementMap resourceMap = RSPContainerHelper.getResourceMap(true);
			
			initialResource = (Resource) resourceMap.getEntryBy(resource.getId());
			
			// locking the object
			lockObject(initialResource);
			
			// The map is updated before the filter and the DAO, so a later persistence failure
			// leaves the new resource already in the map.
			resourceMap.updateEntry(resource);
				
			TransactionThreadLocal.getTransaction().getFilter().update(resource);

			
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {

				try {
					ResourceDAO resourceDAO = RSPContainerHelper.getPersistenceHandler(true).getResourceDAO();

					// The old record is removed before the new one is written; a failure in either
					// step is logged and rethrown as RSPException naming this command.
					resourceDAO.remove(initialResource);
					resourceDAO.update(resource);
				} catch (Exception e) {
					logger.error(e, e);
					RSPException rspEx = new RSPException("Persistence operation failed in command "
							+ this.getClass().getSimpleName(), "rsp.command.persistence.failed");
					rspEx.addProperty("command", this.getClass().getSimpleName());
					throw rspEx;
				}

			}
				
		} else
			throw new RSPException("Resource is null!", "rsp.null", "something", "Resource");

	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}

	@Override
	public void undo() {

		if(resource == null || initialResource == null)
			return;
		
		// The map is restored first; a DAO failure after that is only logged, not rethrown.
		RSPContainerHelper.getResourceMap(true).updateEntry(initialResource);
		
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {

			try {
				ResourceDAO resourceDAO = RSPContainerHelper.getPersistenceHandler(true).getResourceDAO();

				resourceDAO.remove(resource);
				resourceDAO.update(initialResource);
			} catch (Exception e) {
				logger.error(e, e);
			}

		}

	}

}
