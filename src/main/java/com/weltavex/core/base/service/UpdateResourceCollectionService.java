/*
 * Updates a list of existing Resources. doService adds one UpdateResourceCommand per resource to a
 * single transaction from FeatherliteAgent and commits them all with one commit.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.UpdateResourceCommand;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.LinkedList;
import java.util.List;

/**
 * This service updates a given List with existing {@link Resource} objects.
 */
public class UpdateResourceCollectionService extends AbstractService {

	private static final long serialVersionUID = 1L;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument arg) {

		Argument argument = (Argument) arg;

		RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		// An empty list queues no commands, so commit runs with nothing in it. A null list throws
		// here, although the constructor starts the field as an empty LinkedList.
		for (Resource resource : argument.resources) {
			UpdateResourceCommand command = new UpdateResourceCommand();
			command.setResource(resource);
			transaction.addCommand(command);
		}
		// There is one commit after the loop, so every resource update in the list goes through
		// the same transaction.
		transaction.commit();

		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	/**
	 * Argument of the Service
	 */
	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		public List<Resource> resources;

		public Argument() {
			this.resources = new LinkedList<Resource>();
		}
	}

}
