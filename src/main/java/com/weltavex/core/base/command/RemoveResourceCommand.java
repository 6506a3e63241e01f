/*
 * Takes a Resource out of the container's resource map and reports its removal to the transaction
 * filter. When intrinsic persistence is on, it also deletes the resource through the resource DAO.
 * Undo puts the resource back into the map and saves it through the DAO. Undo has no flag
 * recording whether doCommand ran or got as far as the DAO; it acts whenever the resource map is
 * non-null.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Removes a resource
 */
public class RemoveResourceCommand extends AbstractCommand {

    /**
     * Set through setResource; doCommand rejects null, and undo uses this same instance for the
     * re-add and the save.
     */
    private Resource resource;

    @Override
	public void doCommand() {
        if (resource == null) {
            throw new RSPException("Resource is null!", "rsp.null", "something", "Resource");
        }
        lockObject(resource);
        ElementMap resourceMap = RSPContainerHelper.getResourceMap(true);
        // The map is changed only while holding the map's own monitor, so other code that
        // synchronizes on the same map instance cannot interleave with the removal.
        synchronized (resourceMap) {
            resourceMap.removeEntry(resource);
        }
        TransactionThreadLocal.getTransaction().getFilter().remove(resource);

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
            try {
                RSPContainerHelper.getPersistenceHandler(true).getResourceDAO().remove(resource);
            } catch (Exception e) {
                // A failed DAO remove is logged and rethrown as a persistence RSPException.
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

    @Override
	public void undo() {
        ElementMap resourceMap = RSPContainerHelper.getResourceMap(true);
        // With a null map, undo skips both the re-add and the save.
        if (resourceMap != null) {
            synchronized (resourceMap) {
                // Synchronized on the map exactly as in doCommand.
                resourceMap.addEntry(resource);
            }
            if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
                try {
                    // The save depends only on whether persistence support is on at undo time, not
                    // on whether doCommand's delete ran.
                    RSPContainerHelper.getPersistenceHandler(true).getResourceDAO().save(resource);
                } catch (Exception e) {
                    logger.error(e, e);
                    // As in doCommand, undo rethrows a failed save as a persistence RSPException.
                    RSPException pe = new RSPException(
                            "Persistence operation failed in command " + this.getClass().getSimpleName(),
                            "rsp.command.persistence.failed");
                    pe.addProperty("command", this.getClass().getSimpleName());
                    throw pe;
                }
            }
        }
    }
}
