/*
 * Base for the services that switch one task's state. It supplies a shared argument type that
 * holds one Locator, and each subclass writes its own doService. Callers take an empty Argument
 * from getArgumentInstance, set its locator and pass it to doService, where subclasses cast it
 * back to Argument.
 */
package com.weltavex.core.control.service;

import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.helper.Locator;

import org.apache.log4j.Logger;

public abstract class AbstractControllingState extends AbstractService {
	protected static Logger logger = Logger.getLogger(AbstractControllingState.class);
	private static final long serialVersionUID = 1L;
	
	@Override
	public Argument getArgumentInstance() {
		// Each call makes a new inner Argument tied to this service instance, because Argument is
		// a non-static inner class.
		return new Argument();
	}
	
	@Override
	public abstract ServiceResult doService(ServiceArgument argument);

	/**
	 * The argument for this service.
	 */
	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;
		// -------------------------------------------------------------------------
		// ------ Attributes
		// -------------------------------------------------------------------------
		/**
		 * Locator for the Task whose state is to be switched.
		 */
		public Locator locator;
	}
}
