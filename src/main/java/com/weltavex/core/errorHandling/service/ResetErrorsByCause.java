/*
 * Service that deactivates and closes every error whose cause equals the argument's cause exactly,
 * then sends all changed errors to the transaction filter as one batch update and commits.
 */
package com.weltavex.core.errorHandling.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.handler.ErrorHandler;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.ObjectFilter;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.errorHandling.model.RSPError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * {@link ResetErrorsByCause} deactivates and closes each error with the given
 * cause
 * 
 *
 */
public class ResetErrorsByCause extends AbstractService {

	private static final long serialVersionUID = 1L;

	public ResetErrorsByCause() {
		super();
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		public String cause;
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {
		Argument arg = (Argument) serviceArgument;
		final ErrorHandler errorHandler = RSPContainerHelper.getErrorHandler(true);
		// Iterates the result of getElementsCopy and changes each matching error object in place.
		final Collection<RSPError> errors = errorHandler.getElementsCopy();
		final List<RSPError> updateErrors = new ArrayList<RSPError>();
		for (RSPError e : errors) {
			// A null argument cause matches nothing, since equals on a non-null cause returns
			// false, and errors without a cause are skipped.
			if (e.getCause() != null && e.getCause().equals(arg.cause)) {
				// Deactivation must come first: setStateToClosed acts only on inactive errors, so
				// reversing these two calls would leave active matches in their old state.
				e.setActiveToFalse();
				e.setStateToClosed();
				updateErrors.add(e);
			}
		}
		final RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		final ObjectFilter filter = transaction.getFilter();
		// With no matches the empty list is passed on and the commit still runs.
		filter.updateAll(updateErrors);
		transaction.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}
}
