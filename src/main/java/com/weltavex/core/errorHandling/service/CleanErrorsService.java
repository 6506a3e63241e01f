/*
 * Service that adds a CleanErrorsCommand to the agent's transaction for this service and commits
 * it, so what gets cleaned is decided by that command. The argument carries no data and doService
 * never reads it, so any argument, including null, is accepted.
 */
package com.weltavex.core.errorHandling.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.CleanErrorsCommand;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;

/**
 * Der Service fuehrt einen {@link CleanErrorsCommand} aus
 * 
 *
 */
public class CleanErrorsService extends AbstractService {

	private static final long serialVersionUID = 1L;

	public CleanErrorsService() {
		super();
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		public Argument() {
		}
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {
		final RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		transaction.addCommand(new CleanErrorsCommand());
		transaction.commit();
		// SUCCESS is returned whenever the commit returns without throwing.
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}
}
