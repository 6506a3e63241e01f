/*
 * Service that passes new size limits to the error handler, which works only when the handler is a
 * DefaultErrorHandler; any other handler gives an ERROR result and nothing is changed.
 */
package com.weltavex.core.errorHandling.service;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.handler.ErrorHandler;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.errorHandling.DefaultErrorHandler;

/**
 * Der Service setzt die Groessengrenzen eines {@link DefaultErrorHandler}
 * 
 *
 */
public class SetErrorSizeService extends AbstractService {

	private static final long serialVersionUID = 1L;

	public SetErrorSizeService() {
		super();
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		/**
		 * Both values go unchanged to updateBounds with no range checks here, and a field left
		 * unset arrives as 0.
		 */
		public int max_num_entries;

		public int shrink_factor;
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {
		ErrorHandler errorHandler = RSPContainerHelper.getErrorHandler(true);
		if (errorHandler instanceof DefaultErrorHandler) {
			// The argument is cast only on this branch, so a wrong argument type fails only when
			// the handler is a DefaultErrorHandler.
			Argument arg = (Argument) serviceArgument;
			((DefaultErrorHandler) errorHandler).updateBounds(arg.max_num_entries, arg.shrink_factor);
			return new SimpleServiceResult(ServiceResult.SUCCESS);
		} else {
			return new SimpleServiceResult(ServiceResult.ERROR);
		}

	}
}
