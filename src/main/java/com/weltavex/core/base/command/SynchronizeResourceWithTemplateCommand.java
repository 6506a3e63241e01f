/*
 * Brings a non-template resource into line with the template resource stored under its type. After
 * rejecting a null or Template-typed resource and finding the template, doCommand validates six
 * aspects against it: the resource's own parameters, its management data, graphics data, bounds,
 * state variables and policy map. Each result is folded into changed. The resource then goes to
 * the transaction's filter, and it is written through the resource DAO only when changed is true
 * and intrinsic persistence is supported.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.exception.TemplateNotFoundException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Synchronizes a resource with the template of its type.
 * 
 * If used on a Template errors will be thrown
 *
 */
public class SynchronizeResourceWithTemplateCommand extends AbstractModelValidationCommand {

	/**
	 * The resource to validate; this same object is modified, filtered and persisted.
	 */
	private Resource resource;
	private boolean changed = false;

	@Override
	public void doCommand() {
		// null checks
		if (resource == null)
			throw new RSPException("Resource is null!", "rsp.null", "something", "Resource");

		if (resource.getType().equals("Template"))
			throw new DataModelException("A Template can not be validated", "rsp.templatefactory.validate.template");

		// The template key is the resource's type, so a resource of type X is checked against the
		// resource-map entry whose id is X; a missing entry raises TemplateNotFoundException.
		com.weltavex.core.base.model.Resource template = RSPContainerHelper.getResourceMap(true).getEntryBy(resource.getType());
		if (template == null)
			throw new TemplateNotFoundException("The resource template with the id '$type' was not found",
					"rsp.templatefactory.resource.template404", "type", resource.getType());

		// management changes
		boolean change = this.validateParameterizedElement(template, resource);
		// Sets changed when change is true and otherwise keeps it; for example, results of true,
		// false and false from the first three calls still leave changed true.
		changed = change ? change : changed;

		change = this.validateParameterizedElement(template.getManagementData(), resource.getManagementData());
		changed = change ? change : changed;

		change = this.validateParameterizedElement(template.getGraphicsData(), resource.getGraphicsData());
		changed = change ? change : changed;

		change = this.validateParameterizedElement(template.getBounds(), resource.getBounds());
		changed = change ? change : changed;

		// state variables
		change = this.validateStateVariables(template, resource);
		changed = change ? change : changed;
		
		// syncronizing the policy definitions as well
		change = this.validatePolicyMap(template, resource);
		changed = change ? change : changed;

		// filter update
		TransactionThreadLocal.getTransaction().getFilter().update(resource);

		if (changed && RSPContainerHelper.hasIntrinsicPersistenceSupport()) {

			try {
				RSPContainerHelper.getPersistenceHandler(true).getResourceDAO().update(resource);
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

	public void setResource(Resource resource) {
		this.resource = resource;
	}

	public Resource getResource() {
		return resource;
	}

	public boolean isChanged() {
		return changed;
	}

}
