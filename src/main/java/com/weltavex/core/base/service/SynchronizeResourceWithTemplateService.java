/*
 * Synchronizes one resource with its template. The resource is looked up by id in the resource
 * map, and a SynchronizeResourceWithTemplateCommand for it is committed in its own transaction.
 * The returned result tells whether the command changed the resource.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.SynchronizeResourceWithTemplateCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.transaction.RSPTransaction;

/**
 * synchronize a resource with its underlying template
 *
 */
public class SynchronizeResourceWithTemplateService extends AbstractService {
	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) throws Exception {
		Argument argument = (Argument) serviceArgument;
		
		// The resource is looked up before the transaction is fetched, so an unknown id throws
		// without one being fetched.
		Resource resource = RSPContainerHelper.getResourceMap(true).getEntryBy(argument.resourceId);
		if (resource == null) {
			RSPException exc = new RSPException("", "datamodel.agentObjectNotFound");
			exc.addProperty("className", Resource.class.getSimpleName());
			exc.addProperty("key", argument.resourceId);
			throw exc;
		}
		
		RSPTransaction rspTransaction = FeatherliteAgent.getTransaction(this);
		// execute the command
		SynchronizeResourceWithTemplateCommand command = new SynchronizeResourceWithTemplateCommand();
		command.setResource(resource);
		rspTransaction.addCommand(command);	
		rspTransaction.commit();
		
		// The flag is taken from the command only after commit returns.
		return new Result(command.isChanged());
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		/**
		 * the id of the resource to be synchronized
		 */
		public String resourceId;
	}

	/**
	 * The status comes from SimpleServiceResult's no-argument constructor, which sets it to 1, and
	 * the changed flag is added on top.
	 */
	public class Result extends SimpleServiceResult {
		private static final long serialVersionUID = 1L;

		private boolean changed;
		
		public Result(boolean changed) {
			this.changed = changed;
		}
		
		public boolean isChanged() {
			return changed;
		}
	}
}
