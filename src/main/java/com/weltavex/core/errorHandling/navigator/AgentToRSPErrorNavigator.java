/*
 * Returns every error held by the error handler as a new list, or an empty list when the container
 * helper yields no handler; because the list is new, callers can change it without touching the
 * handler's own collection.
 */
package com.weltavex.core.errorHandling.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.handler.ErrorHandler;
import com.weltavex.core.base.query.navigator.AbstractNavigator;
import com.weltavex.core.errorHandling.model.RSPError;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation eines Navigators, der alle {@link RSPError}s des
 * ErrorHandlers liefert
 *
 */
public class AgentToRSPErrorNavigator extends AbstractNavigator<RSPError> {

	private static final long serialVersionUID = 1L;

	@Override
	public List<RSPError> perform() {
		final ErrorHandler errorHandler = RSPContainerHelper.getErrorHandler(false);
		if (errorHandler != null) {
			return new ArrayList<RSPError>(errorHandler.getElements());
		}
		return new ArrayList<RSPError>();
	}
}
