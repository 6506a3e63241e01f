/*
 * Post-initializer whose four lifecycle steps all do nothing and return true, so every stage
 * reports success.
 */
package com.weltavex.core.base;

import org.apache.log4j.Logger;

/**
 * default implementation of a PostInitializer
 *
 */
public class DefaultPostInitializer implements RSPPostInitializer {

	private static final long serialVersionUID = 1L;

	/**
	 * Protected so subclasses can log through it, and their output then appears under this class's
	 * category.
	 */
	protected static final Logger logger = Logger.getLogger(DefaultPostInitializer.class);

	/**
	 * @see com.weltavex.core.base.RSPComponentLifecycle#runRSP()
	 */
	@Override
	public boolean runRSP() {

		return true;
	}

	/**
	 * @see com.weltavex.core.base.RSPComponentLifecycle#shutdownRSP()
	 */
	@Override
	public boolean shutdownRSP() {

		return true;
	}

	/**
	 * @see com.weltavex.core.base.RSPComponentLifecycle#stopRSP()
	 */
	@Override
	public boolean stopRSP() {

		return true;
	}

	/**
	 * @see com.weltavex.core.base.RSPComponentLifecycle#initializeRSP()
	 */
	@Override
	public boolean initializeRSP() {

		return true;
	}
}
