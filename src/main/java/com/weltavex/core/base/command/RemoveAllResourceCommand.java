/*
 * Removes every resource from the container's resource map. The resources are kept in a list, the
 * map is cleared and each resource is dropped from the transaction filter. With intrinsic
 * persistence, they are deleted through the resource DAO. undo re-adds the kept list to the map,
 * if one exists, and saves it again; getResources exposes the same list.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RemoveAllResourceCommand extends AbstractCommand {
	
	/**
	 * Null until doCommand builds it; undo and getResources read it.
	 */
	private List<Resource> resources;
	
	@Override
	public void doCommand() {

		@SuppressWarnings("unchecked")
		ElementMap resMap = RSPContainerHelper.getResourceMap(true);
		resources = new ArrayList<Resource>();
		// Resources are copied out before clear() so the list survives for the filter, the DAO and
		// undo.
		Iterator<String> it = resMap.keySet().iterator();
		while (it.hasNext()) {
			String id = it.next();
			Resource resource = (Resource)resMap.getEntryBy(id);
			resources.add(resource);
		}
		resMap.clear();
		
		for (Resource r : resources) {
			TransactionThreadLocal.getTransaction().getFilter().remove(r);
		}
		
		// Skipped for an empty map; DAO failures are logged and rethrown as an RSPException
		// carrying the command name.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && resources.size()>0) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getResourceDAO().remove(resources);
			} catch (Exception e) {
				logger.error(e, e);
				RSPException ex = new RSPException("Persistence operation failed in command " + getClass().getSimpleName(), "rsp.command.persistence.failed");
				ex.addProperty("command", getClass().getSimpleName());
				throw ex;
			}			
		}
	}

	@Override
	public void undo() {
		// With false the map may be null; the resources are then only saved, not re-added.
		ElementMap resMap = RSPContainerHelper.getResourceMap(false);
		if (resMap!=null) {
			resMap.addAll(resources);
		}
		
		// Errors here are logged and swallowed.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && resources.size()>0) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getResourceDAO().save(resources);
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
	}

	public List<Resource> getResources() {
		return resources;
	}
}
