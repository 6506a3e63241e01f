/*
 * Service that hands one error to the error handler through a transaction: the error from the
 * argument is wrapped in an AddErrorCommand, the command is added to the agent's transaction for
 * this service, and the transaction is committed. SUCCESS is returned whenever the commit returns
 * without throwing.
 */
package com.weltavex.core.errorHandling.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddErrorCommand;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.errorHandling.model.RSPError;

/**
 * Der Service fuegt einen RSPError zum ErrorHandler hinzu
 * 
 *
 */
public class AddErrorService extends AbstractService {

	private static final long serialVersionUID = 1L;

	public AddErrorService() {
		super();
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		/**
		 * The error to add; the service passes it to the command without a null check.
		 */
		public RSPError error;
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {
		Argument arg = (Argument) serviceArgument;
		final RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		final AddErrorCommand command = new AddErrorCommand();
		command.setError(arg.error);
		transaction.addCommand(command);
		transaction.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

}
