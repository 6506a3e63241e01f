/*
 * Removes a policy configuration entry selected by key and type by building a
 * RemovePolicyConfigurationCommand and running it at once.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.command.RemovePolicyConfigurationCommand;

public class RemovePolicyConfigurationService extends AbstractService {

	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {

		// Cast
		final Argument argument = (Argument) arg;

		final RemovePolicyConfigurationCommand cmd = new RemovePolicyConfigurationCommand();
		cmd.setKey(argument.key);
		cmd.setType(argument.type);

		// The command runs directly through doCommand, with no RSPTransaction involved. Any
		// exception it throws propagates out of doService, which is declared to throw Exception.
		cmd.doCommand();

		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		/**
		 * Key depends on summary type/parameter. For parameters, this is the parameter ID.
		 */
		public String key;
		public String type;
	}

}
