package com.weltavex.core.base.updater;

import com.weltavex.core.base.ClientUpdater;
import com.weltavex.core.base.RSPComponentLifecycle;

import org.apache.log4j.Logger;

/**
 * Interface that handles internal updates for the {@link ClientUpdater}. The mainly purpose is to send all messages (
 * {@link ClientHandler#add(String, IObservable)}, {@link ClientHandler#remove(String, IObservable)}, ...) to all connected RSP client
 * handlers.
 * 
 * <p>
 * 
 * During the RSP lifecycle some method like initializing, starting or shutting is called.
 * <p>
 * 
 */
public interface ClientUpdateHandler extends RSPComponentLifecycle
{
	/** the local Logger */
	public static Logger logger = Logger.getLogger(ExecutionClientUpdateHandler.class);

	/**
	 * This method is called whenever the {@link ClientUpdater} should publish its event queue.
	 */
	public void update();

	/**
	 * Returns the local {@link ClientUpdater} object.
	 * 
	 * @return the local {@link ClientUpdater} object.
	 */
	public ClientUpdater getClientUpdater();
}
