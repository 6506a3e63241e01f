/*
 * Switches a list of errors, found by id in the error handler, to active or inactive and keeps the
 * byte-array error handler in step. Activating an error with a non-empty cause asks
 * ByteArrayErrorHandler to activate the matching resource error for each item of the cause string,
 * while deactivating one asks it to deactivate the item for the full code. Every error is changed
 * in place first, then all of them are passed to the transaction filter as updates and committed
 * together.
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
import com.weltavex.core.errorHandling.byteerror.ByteArrayErrorHandler;
import com.weltavex.core.errorHandling.byteerror.ErrorCause;
import com.weltavex.core.errorHandling.model.RSPError;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Der Service setzted {@link RSPError#setActiveToTrue()} oder
 * {@link RSPError#setActiveToFalse()}
 * 
 *
 */
public class ChangeActiveErrorService extends AbstractService {

	private static final long serialVersionUID = 1L;

	public ChangeActiveErrorService() {
		super();
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		/**
		 * IDs der zu setzenden Errors
		 */
		public List<String> ids;
		/**
		 * Boolean um active auf true oder false zu setzten
		 */
		public boolean isActive;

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
		final List<RSPError> errors = new LinkedList<RSPError>();
		for (String id : arg.ids) {
			// Each id must name an existing error; the looked-up object is changed directly and
			// collected for the later filter update.
			RSPError e = errorHandler.getElementBy(id);
			errors.add(e);
			if (arg.isActive) {
				e.setActiveToTrue();
				String cause = e.getCause();
				if (cause != null && !cause.equals("")) {

					// The full code must contain a slash, else substring throws
					// StringIndexOutOfBoundsException; e.g. a code "A7/3" yields the prefix "A7".
					String fullCode = e.getErrorCode();
					// Teil des Codes vor dem ersten '/'
					String errorCode = fullCode.substring(0, fullCode.indexOf('/'));

					// der Cause String kann eine durch Komma getrennte
					// Liste der betroffenen Eintraege enthalten
					String causeString = ErrorCause.getString(fullCode);
					// A cause string such as "r1,r2" gives two activate calls, one per item, while
					// a string without a comma, or null, is passed whole in a single call; items
					// are not trimmed, so "r1, r2" passes " r2".
					if (causeString != null && causeString.contains(",")) {
						String[] stringParts = causeString.split(",");
						for (int i = 0; i < stringParts.length; i++) {
							String causeItem = stringParts[i];
							// setzt alle entsprechenden ResourceErrors auf
							// active
							ByteArrayErrorHandler.getInstance().activateResourceError(fullCode, e,
									causeItem, errorCode);
						}
					} else {
						// setzt entsprechenden ResourceError auf active
						ByteArrayErrorHandler.getInstance().activateResourceError(fullCode, e, causeString,
								errorCode);
					}
				}
			} else {
				e.setActiveToFalse();
				String cause = e.getCause();
				if (cause != null && !cause.equals("")) {
					// Deactivation passes the full code, not the prefix before the slash, and is
					// skipped for errors whose cause is null or empty.
					ByteArrayErrorHandler.getInstance().deactivateItem(e.getErrorCode());
				}
			}
		}
		// Updates are registered only after all in-memory changes are made, so a single commit
		// covers the whole batch.
		final RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		final ObjectFilter filter = transaction.getFilter();
		for (RSPError error : errors) {
			filter.update(error);
		}
		transaction.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}
}
