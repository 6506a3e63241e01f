package com.weltavex.core.integration.service;

import com.weltavex.core.integration.model.IntegrationMessage;

import java.io.Serializable;

/**
 * Interface of the <code>IO</code> services.
 */
public interface IOService extends Serializable {

	/**
	 * Callback method for received integration messages
	 * 
	 * @param msg
	 *            observed object
	 */
	public void notify(IntegrationMessage msg);

	/**
	 * Callback method for returning the <code>IO</code> processing results
	 * 
	 * @param from
	 *            from calling service
	 * @param msg
	 *            result message
	 */
	public void processDone(String from, IntegrationMessage msg);

	/**
	 * Registers this IO service.
	 */
	public void register();

	/**
	 * Unregisters this IO service.
	 */
	public void unregister();
}
