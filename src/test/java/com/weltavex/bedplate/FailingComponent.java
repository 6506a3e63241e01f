package com.weltavex.bedplate;

import com.weltavex.core.base.AbstractComponentLifecycle;

/**
 * A component whose stop throws and whose shutdown fails, for the container's rule that one
 * failing component does not keep the others from stopping and shutting down.
 */
public class FailingComponent extends AbstractComponentLifecycle {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean stopRSP() {
		throw new IllegalStateException("stop fails");
	}

	@Override
	public boolean shutdownRSP() {
		return false;
	}
}
