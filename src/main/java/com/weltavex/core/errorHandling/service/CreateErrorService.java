/*
 * Service that builds a new error from the argument fields, stores it in the error handler and
 * records it as an addition in the transaction filter before committing. The id comes from the
 * handler and the date is the current time in milliseconds.
 */
package com.weltavex.core.errorHandling.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.handler.ErrorHandler;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.errorHandling.model.ErrorPriority;
import com.weltavex.core.errorHandling.model.ErrorState;
import com.weltavex.core.errorHandling.model.RSPError;

/**
 * Der Service erstellt einen RSPError
 * 
 *
 */
public class CreateErrorService extends AbstractService {

	private static final long serialVersionUID = 1L;

	public CreateErrorService() {
		super();
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		public String errorCode;
		public String type;
		public String cause;
		public ErrorPriority priority;
		public ErrorState state;
		public boolean isActive;

		/**
		 * Defaults are an empty type and active; errorCode, cause, priority and state start as
		 * null.
		 */
		public Argument() {
			type = "";
			isActive = true;
		}

	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {
		Argument arg = (Argument) serviceArgument;
		final ErrorHandler errorHandler = RSPContainerHelper.getErrorHandler(true);

		final String id = errorHandler.getUniqueId();
		long date = System.currentTimeMillis();
		final RSPError error = new RSPError(id, date, arg.errorCode);

		// A priority left unset in the argument is null here and replaces the constructor's
		// default of normal.
		error.setPriority(arg.priority);

		// The state must be set, since equals is called on it; a state of created leaves the
		// constructor's state as it is.
		if (arg.state.equals(ErrorState.seen)) {
			error.setStateToSeen();
		} else if (arg.state.equals(ErrorState.closed)) {
			error.setStateToClosed();
		}

		if (arg.isActive) {
			error.setActiveToTrue();
		} else {
			error.setActiveToFalse();
		}

		error.setType(arg.type);
		error.setCause(arg.cause);

		// The error is added to the handler directly and, separately, to the filter as an added
		// object.
		errorHandler.addElement(error);
		final RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		transaction.getFilter().add(error);
		transaction.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}
}
