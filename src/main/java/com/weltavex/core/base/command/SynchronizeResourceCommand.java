/*
 * Copies the name and parameter data of a caller-supplied resource onto the stored resource with
 * the same id. doCommand rejects a null or Template-typed source, looks up the target by id, locks
 * it, and hands a name difference to a SetAgentObjectNameCommand. It then syncs four parts in
 * order: the resource's own parameters, its management data, its graphics data and its bounds.
 * Each result is folded into changed. The target then goes to the transaction's filter, and it is
 * written through the resource DAO only if changed is true and intrinsic persistence is supported.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Synchronizes the stored resource with the same id to the given resource. A name
 * change is applied through a {@link SetAgentObjectNameCommand}.
 *
 */
public class SynchronizeResourceCommand extends AbstractModelValidationCommand {

	/**
	 * Source of the new values; its id picks the stored resource that receives them.
	 */
	private Resource fromResource;
	/**
	 * Not reset at the start of doCommand, so once it is true it stays true for later runs of the
	 * same instance.
	 */
	private boolean changed = false;

	@Override
	public void doCommand() {
		// null checks
		if (fromResource == null)
			throw new RSPException("Resource is null!", "rsp.null", "something", "Resource");

		if (fromResource.getType().equals("Template"))
			throw new DataModelException("A Template can not be validated", "rsp.templatefactory.validate.template");

		Resource r = RSPContainerHelper.getResourceMap(true).getEntryBy(fromResource.getId());

		// A source whose id is not in the resource map is refused rather than added.
		if (r == null)
			throw new RSPException("The resource to syncrhonize to is null!", "rsp.null", "something", "target Resource");

		// locking the object
		lockObject(r);

		// A name difference is applied by a separate command and does not set changed, so on its
		// own it leads to no DAO write here.
		if (!fromResource.getName().equals(r.getName())) {
			SetAgentObjectNameCommand command = new SetAgentObjectNameCommand();

			command.setAgentObject(r);
			command.setName(fromResource.getName());

			command.doCommand();
		}

		// management
		changed = this.synchronizeParameterizedElement(fromResource, r) || changed;
		changed = this.synchronizeParameterizedElement(fromResource.getManagementData(), r.getManagementData()) || changed;
		changed = this.synchronizeParameterizedElement(fromResource.getGraphicsData(), r.getGraphicsData()) || changed;
		changed = this.synchronizeParameterizedElement(fromResource.getBounds(), r.getBounds()) || changed;
		
		// filter update
		TransactionThreadLocal.getTransaction().getFilter().update(r);

		if (changed && RSPContainerHelper.hasIntrinsicPersistenceSupport()) {

			try {
				RSPContainerHelper.getPersistenceHandler(true).getResourceDAO().update(r);
			} catch (Exception e) {
				// Failures are logged and rethrown as RSPException naming this command.
				logger.error(e, e);
				RSPException rspEx = new RSPException("Persistence operation failed in command "
						+ this.getClass().getSimpleName(), "rsp.command.persistence.failed");
				rspEx.addProperty("command", this.getClass().getSimpleName());
				throw rspEx;
			}

		}

	}

	public void setFromResource(Resource fromResource) {
		this.fromResource = fromResource;
	}

	public Resource getFromResource() {
		return fromResource;
	}

	public boolean isChanged() {
		return changed;
	}

}
