package com.weltavex.core.admin.service;

import com.weltavex.core.base.RSPComponentLifecycle;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;

/**
 * Moves one named component through a single lifecycle step: initialize, run, stop or shutdown.
 */
public class ChangeComponentStateService extends AbstractService {

	/**
	 * Tells the Featherlite component to shutdown
	 */
	public static final String ACTION_SHUTDOWN = "shutdown";

	/*
	 * Tells the Featherlite component to stop
	 */
	public static final String ACTION_STOP = "stop";

	/**
	 * Tells the Featherlite component to run
	 */
	public static final String ACTION_RUN = "run";

	/**
	 * Tells the Featherlite component to initialize
	 */
	public static final String ACTION_INITIALIZE = "initialize";

	private static final long serialVersionUID = 1L;

	/**
	 * @see com.weltavex.core.base.service.AbstractService#doService(com.weltavex.core.base.service.ServiceArgument)
	 */
	@Override
	public ServiceResult doService(ServiceArgument argument) throws Exception {

		// The argument must be this service's own Argument type; anything else fails with a
		// ClassCastException.
		Argument arg = (Argument) argument;

		RSPComponentLifecycle componentLFC = RSPContainerHelper.getComponent(arg.componentName, true);

		boolean result = false;
		// Actions match by exact, case-sensitive string; a null or unknown action ends in the
		// exception below.
		if (ACTION_INITIALIZE.equals(arg.action)) {
			result = componentLFC.initializeRSP();

		} else if (ACTION_RUN.equals(arg.action)) {
			result = componentLFC.runRSP();

		} else if (ACTION_STOP.equals(arg.action)) {
			result = componentLFC.stopRSP();

		} else if (ACTION_SHUTDOWN.equals(arg.action)) {
			result = componentLFC.shutdownRSP();

		} else {
			throw new RuntimeException("Illegal action: " + arg.action);
		}

		// A false return from the component gives a result with status ERROR and a message naming the
		// action. No exception is thrown in that case.
		if (result)
			return new SimpleServiceResult();

		return new SimpleServiceResult(ServiceResult.ERROR, "Failed to set component to state " + arg.action);
	}

	/**
	 * @see com.weltavex.core.base.service.AbstractService#getArgumentInstance()
	 */
	@Override
	public ServiceArgument getArgumentInstance() {

		return new Argument();
	}

	/**
	 * The argument defining which Featherlite component to change to which state
	 */
	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		/** The action to perform on the specified Featherlite component */
		public String action;

		/** The Featherlite component name to perform the action on */
		public String componentName;
	}
}
