/*
 * After startup, loads database upload properties from the config directory, registers the inbound
 * agent object I/O service, and attaches a state-bounds violation handler as an observer of
 * Resource objects.
 */
package com.weltavex.core.base;

import com.weltavex.core.base.db.DBUploadProperties;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.integration.service.InboundAgentObjectIOService;
import com.weltavex.core.planning.handler.StateBoundsViolationHandler;
import com.weltavex.core.planning.handler.ViolationHandler;

import java.io.File;

import org.apache.log4j.Logger;

public class PlanningPostInitializer implements RSPPostInitializer {

	private static final long	serialVersionUID	= 1L;

	private static Logger		logger				= Logger.getLogger(PlanningPostInitializer.class);

	@Override
	public boolean runRSP() {
		// The properties file is dbupload.properties, joined to the config path with the platform
		// separator.
		DBUploadProperties.init(RSPContainerHelper.getConfigPath() + File.separator
				+ "dbupload.properties");
		new InboundAgentObjectIOService().register();
		logger.info("register violation handlers");
		ViolationHandler stateBoundsViolationHandler = new StateBoundsViolationHandler();
		// The handler is registered under Resource's fully qualified class name and only then
		// initialized.
		RSPContainerHelper.getObserverHandler(true).addObserver(Resource.class.getName(),
				stateBoundsViolationHandler);
		stateBoundsViolationHandler.initialize();
		logger.info("end initialize RSPPostInitializer");

		return true;
	}

	@Override
	public boolean shutdownRSP() {
		return true;
	}

	@Override
	public boolean stopRSP() {
		return true;
	}

	@Override
	public boolean initializeRSP() {
		// nothing to initialize here
		return true;
	}
}
