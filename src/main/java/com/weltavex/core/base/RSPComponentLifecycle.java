package com.weltavex.core.base;

import java.io.Serializable;

/**
 * Implementations are Serializable, so their fields must be serializable or transient.
 */
public interface RSPComponentLifecycle extends Serializable {

	/**
	 * Perform any configuration or initialisation required.
	 * 
	 * @return true if successfully completed
	 */
	public boolean initializeRSP();

	public boolean runRSP();

	/**
	 * Perform any actions to terminate a run.
	 * 
	 * @return true if successfully completed
	 */
	public boolean stopRSP();

	public boolean shutdownRSP();
}
