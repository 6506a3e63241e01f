package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddResourceCommand;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.transaction.RSPTransaction;

/**
 * Adds a {@link Resource} to the {@link FeatherliteAgent}.
 * 
 *
 */
public class AddResourceService extends AbstractService {

	private static final long serialVersionUID = 1L;

	/**
	 * The argument which contains the {@link Resource}.
	 * 
	 */
	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		/**
		 * The resource.
		 */
		public Resource resource;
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
	 * Adds the specified resource to the {@link FeatherliteAgent}.
	 * 
	 * @see com.weltavex.core.base.service.AbstractService#doService(com.weltavex.core.base.service.ServiceArgument)
	 */
	@Override
	public ServiceResult doService(ServiceArgument genArg) {
		Argument arg = (Argument) genArg;
		AddResourceCommand command = new AddResourceCommand();
		// The caller supplies the resource object itself, with no locator lookup.
		command.setResource(arg.resource);
		// The command is queued and committed in the same call.
		RSPTransaction trans = FeatherliteAgent.getTransaction(this);
		trans.addCommand(command);
		trans.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

}
