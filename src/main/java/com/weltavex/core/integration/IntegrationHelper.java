/*
 * Looks up the component registered in the container under a fixed name and returns it cast to
 * IntegrationHandler.
 */
package com.weltavex.core.integration;

import com.weltavex.core.base.RSPContainerHelper;

/**
 * Helper class.
 */
public class IntegrationHelper {
	
	/**
	 * Container key for the handler; a component of another type under this key makes the cast
	 * throw ClassCastException.
	 */
	public static final String INTEGRATION_HANDLER = "IntegrationHandler";
	
	public static IntegrationHandler getIntegrationHandler(boolean check) {
		return (IntegrationHandler) RSPContainerHelper.getComponent(INTEGRATION_HANDLER, check);
	}
}
