/*
 * Removes a batch of resources by id in one transaction. doService looks each id up in the
 * resource map, queues a RemoveResourceCommand for each resource it finds, and applies them all
 * with a single commit.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.RemoveResourceCommand;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.ArrayList;
import java.util.Collection;

public class RemoveResourceCollectionService extends AbstractService {

	private static final long serialVersionUID = 1l;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {

		Argument argument = (Argument) serviceArgument;

		ElementMap resourceMap = RSPContainerHelper.getResourceMap(true);

		RSPTransaction transaction = FeatherliteAgent.getTransaction(this);

		for (String resourceId : argument.resourceIds) {

			Resource resource = (Resource) resourceMap.getEntryBy(resourceId);

			// Unknown ids are only logged and skipped. With ids ["r1","zz"] and only "r1" present,
			// one command is queued and the call still reports SUCCESS.
			if (resource == null) {
				logger.warn("Resource not found " + resourceId);
				continue;
			}

			RemoveResourceCommand removeResourcecommand = new RemoveResourceCommand();
			removeResourcecommand.setResource(resource);
			transaction.addCommand(removeResourcecommand);

		}

		// One commit covers every queued removal. The result is SUCCESS however many resources were
		// removed.
		transaction.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1l;

		/**
		 * The list starts empty, so a caller that adds no ids gets a commit with nothing queued.
		 */
		public Collection<String> resourceIds;

		public Argument() {
			resourceIds = new ArrayList<>();
		}

	}
}
