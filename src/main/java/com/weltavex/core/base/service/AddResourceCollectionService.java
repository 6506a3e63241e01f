/*
 * Queues one AddResourceCommand per resource in the argument on a single transaction and commits
 * once, so a collection of three resources yields three commands and one commit. Callers fill the
 * Argument from getArgumentInstance before calling doService.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddResourceCommand;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Adds a collection of {@link Resource} objects to the {@link FeatherliteAgent}.
 * 
 * 
 */
public class AddResourceCollectionService extends AbstractService {

	private static final long serialVersionUID = 1L;

	/**
	 * The argument class contains a collection of {@link Resource} objects.
	 * 
	 * 
	 */
	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		/**
		 * The resources.
		 */
		public Collection<Resource> resources = new ArrayList<Resource>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.base.service.Service#getArgumentInstance()
	 */
	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	/**
	 * @see com.weltavex.core.base.service.AbstractService#doService(com.weltavex.core.base.service.ServiceArgument)
	 */
	@Override
	public ServiceResult doService(ServiceArgument genArg) {
		// resources starts as an empty ArrayList; if left empty, the loop adds nothing and a
		// transaction with no commands is still committed before SUCCESS is returned.
		Argument arg = (Argument) genArg;
		RSPTransaction trans = FeatherliteAgent.getTransaction(this);
		for (Resource resource : arg.resources) {
			AddResourceCommand command = new AddResourceCommand();
			command.setResource(resource);
			trans.addCommand(command);
		}
		trans.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

}
