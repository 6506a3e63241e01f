/*
 * Runs one client updater across the container lifecycle: runRSP creates a timed updater and hands
 * it to the observer handler, update asks it to publish its queued events, and stopRSP asks it to
 * stop. Until runRSP has run, update and stopRSP do nothing.
 */
package com.weltavex.core.base.updater;

import com.weltavex.core.base.ClientUpdater;
import com.weltavex.core.base.RSPContainerHelper;

/**
 * <p>
 * This is the standard {@link ClientUpdateHandler}.
 * </p>
 * 
 */
public class ExecutionClientUpdateHandler implements ClientUpdateHandler
{
	private static final long serialVersionUID = 1L;
	private ClientUpdater clientUpdater;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.base.updater.ClientUpdateHandler#initializeRSP()
	 */
	@Override
	public boolean initializeRSP()
	{
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.base.updater.ClientUpdateHandler#runRSP()
	 */
	@Override
	public boolean runRSP()
	{
		// Each runRSP call builds a new updater and replaces the reference kept here.
		clientUpdater = new TimedClientUpdater("ExecutionClientUpdateHandler");
		RSPContainerHelper.getObserverHandler(true).setClientUpdater(clientUpdater);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.base.updater.ClientUpdateHandler#shutdownRSP()
	 */
	@Override
	public boolean shutdownRSP()
	{
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.base.updater.ClientUpdateHandler#stopRSP()
	 */
	@Override
	public boolean stopRSP()
	{
		// The null check covers a stop that arrives before runRSP has created an updater.
		if (clientUpdater != null)
		{
			clientUpdater.requestStop();
		}
		return true;
	}

	@Override
	public void update()
	{
		if (clientUpdater != null)
		{
			clientUpdater.publish();
		}
	}

	@Override
	public ClientUpdater getClientUpdater()
	{
		return clientUpdater;
	}
}
