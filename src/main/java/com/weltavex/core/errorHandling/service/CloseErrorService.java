/*
 * Service that closes one error, found by the id in its argument, by changing its state in place
 * and recording it as an update in the transaction filter before committing.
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
import com.weltavex.core.errorHandling.model.RSPError;

/**
 * Der Service schliesst die Fehlermeldung
 * 
 *
 */
public class CloseErrorService extends AbstractService {

	private static final long serialVersionUID = 1L;

	public CloseErrorService() {
		super();
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		public String id;
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {
		Argument arg = (Argument) serviceArgument;
		final ErrorHandler errorHandler = RSPContainerHelper.getErrorHandler(true);
		// The id must match an error held by the handler; the lookup result is used without a null
		// check.
		RSPError e = errorHandler.getElementBy(arg.id);
		// Only an inactive error moves to closed; an active one keeps its state but is still sent
		// to the filter as an update, and SUCCESS is returned.
		e.setStateToClosed();
		final RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		transaction.getFilter().update(e);
		transaction.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}
}
