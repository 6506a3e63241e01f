/*
 * Service that removes errors by id from the error handler, but only the inactive ones, and tells
 * the transaction filter which objects were removed before committing.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Der Service entfernt die inaktiven Errors zu einer Liste von IDs vom Error
 * Handler
 * 
 *
 */
public class RemoveErrorsService extends AbstractService {

	private static final long serialVersionUID = 1L;

	public RemoveErrorsService() {
		super();
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		public List<String> ids;

		public Argument() {
			ids = new ArrayList<String>();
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
		List<RSPError> removeList = new ArrayList<RSPError>();
		// Unknown ids and active errors are skipped without notice; e.g. ids for one inactive, one
		// active and one missing error remove only the first.
		for (String id : arg.ids) {
			final RSPError error = errorHandler.getElementBy(id);
			if (error != null) {
				if (!error.isActive()) {
					errorHandler.removeElementBy(id);
					removeList.add(error);
				}
			}
		}
		final RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		// Only the errors actually removed are passed to the filter; an empty list still leads to
		// a commit and a SUCCESS result.
		transaction.getFilter().removeAll(removeList);
		transaction.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}
}
