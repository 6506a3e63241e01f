/*
 * Pushes a resource template out to every resource of its type. doService refuses the reserved
 * type name "Template", confirms that a template for the type exists in the resource map, and
 * queries all resources of that type through AgentToResourceByTypeNavigator. It then collects
 * their ids and hands them to SynchronizeResourceCollectionWithTemplateService, called directly in
 * the same thread. A plain SimpleServiceResult is returned when no resources match or none were
 * updated; otherwise the synchronization result is returned.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.TemplateNotFoundException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.query.navigator.AgentToResourceByTypeNavigator;

import java.util.LinkedList;
import java.util.List;

/**
 * This service synchronizes all {@link Resource}s of the given template type
 * with their template.
 */
public class UpdateResourceTemplateService extends AbstractService {

	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {

		Argument argument = (Argument) arg;

		// resourceType must not be null, because equals is called on it. The literal "Template" is
		// rejected before any lookup is made.
		if (argument.resourceType.equals("Template")) {
			throw new DataModelException("Updating a Template with the id 'Template' does not compute",
					"rsp.templatefactory.update.template");
		}

		// This lookup only proves that the template exists; the resource it returns is not used
		// later.
		Resource resource = RSPContainerHelper.getResourceMap(true).getEntryBy(argument.resourceType);
		if (resource == null) {
			throw new TemplateNotFoundException("The resource template with the id '$type' was not found",
					"rsp.templatefactory.resource.template404", "type", argument.resourceType);
		}

		RSPQuery resourceQuery = new MultiSelectorQuery<Resource>();
		resourceQuery.setNavigator(new AgentToResourceByTypeNavigator(argument.resourceType));
		resourceQuery.doQuery();
		List<Resource> resources = resourceQuery.getResult();
		// With no matching resources the service logs a warning and returns a plain result without
		// calling the synchronization service.
		if (resources.isEmpty()) {
			logger.warn("No Resource found for updating");
			return new SimpleServiceResult();
		}
		// Only the ids are handed on, so the synchronization service gets the resources by id and
		// not as the queried objects.
		List<String> resourceIds = new LinkedList<String>();
		for (Resource res : resources) {
			resourceIds.add(res.getId());
		}

		SynchronizeResourceCollectionWithTemplateService syncResourceService = new SynchronizeResourceCollectionWithTemplateService();
		SynchronizeResourceCollectionWithTemplateService.Argument syncResourceArg = syncResourceService.getArgumentInstance();
		syncResourceArg.resourceIdList = resourceIds;

		SynchronizeResourceCollectionWithTemplateService.Result syncResult = (SynchronizeResourceCollectionWithTemplateService.Result) syncResourceService
				.doService(syncResourceArg);

		// For example, five matching resources with none updated yield a plain
		// SimpleServiceResult, while any updated count above zero returns syncResult unchanged.
		if (syncResult.getUpdated() == 0) {
			return new SimpleServiceResult();
		} else {
			return syncResult;
		}
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	/**
	 * Argument of the Service
	 */
	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		/**
		 * reference model object ID
		 */
		public String resourceType;
	}
}
