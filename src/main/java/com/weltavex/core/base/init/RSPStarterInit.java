/*
 * Boots the server in a fixed order: mark the state as initializing, set up logging, load the
 * configuration, then set up and initialize the component container. The container is registered
 * as a platform MBean before the state becomes initialized. RSPStartupTask then starts the
 * container on a one-shot timer thread, so startRSP returns before the components run. A failed
 * start shows an error dialog when a desktop is available and the type is neither WEB nor DAEMON.
 * An invalid license stops the container and releases the KeepAliveMutex.
 */
package com.weltavex.core.base.init;

import com.weltavex.bedplate.handler.RSPComponentContainer;
import com.weltavex.bedplate.handler.TrustfulLicenseHandler;
import com.weltavex.core.admin.tray.RSPSystemTrayIcon;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.helper.OS;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class RSPStarterInit {

	protected static Logger	logger	= Logger.getLogger(RSPStarterInit.class);

	public static void startRSP(String pConfigFileParam, File pConfigDirectoryParam, boolean pCreateDirectoryDump, FeatherliteType type,
			boolean pLoadTrayIcon) throws Exception {
		try {
			FeatherliteState.setState(FeatherliteState.INITIALIZING);

			RSPLog4jConfigurator.configure();

			RSPConfig.loadRSPConfig(pConfigFileParam, pConfigDirectoryParam, pCreateDirectoryDump, type);

			RSPLog4jConfigurator.loadLog4jConfiguration();
			// The tray icon needs the container to have started, the caller to have asked for it,
			// a desktop that is neither macOS nor headless, and a type other than WEB or DAEMON.
			// startComponentContainer runs first, so it is called even when no tray is wanted.
			if (startComponentContainer() && pLoadTrayIcon && !OS.isMacOS() && !GraphicsEnvironment.isHeadless() && type != FeatherliteType.WEB && type != FeatherliteType.DAEMON) {
				RSPSystemTrayIcon.loadTray();
			}
		} catch (Exception e) {
			if (!OS.isMacOS() && !GraphicsEnvironment.isHeadless() && type != FeatherliteType.WEB && type != FeatherliteType.DAEMON) {
				JOptionPane.showMessageDialog(null, "Planning Server failed due to underlying exception:\n" + e.getLocalizedMessage()
						+ "\n\nPlease see the log files for further information.", "Planning Server startup failed!", JOptionPane.ERROR_MESSAGE);
			}
			// The exception is rethrown after the dialog, so the caller still sees the failure.
			throw e;
		}
	}

	public static boolean startComponentContainer() {
		String agentConfigDir = RSPContainerHelper.getConfigPath();
		RSPComponentContainer componentContainer = RSPComponentContainer.getInstance();
		// without a valid license the container is stopped before it is set up
		if (TrustfulLicenseHandler.licenseValidateFlag == false) {
			JOptionPane.showMessageDialog(null, "Your License is not valid.", "Planning Server startup failed!",
					JOptionPane.ERROR_MESSAGE);
			componentContainer.stop();
			componentContainer.shutdown();
			KeepAliveMutex.getInstance().release();
			// Returning false keeps startRSP from loading the tray icon.
			return false;
		}
		// initialize the Container with its configuration file
		componentContainer.setup(agentConfigDir, "RSPContainer.xml");
		componentContainer.initialize();

		try {
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			ObjectName name = new ObjectName("com.weltavex.core.base:type=RSPComponentContainerMXBean,name=RSPComponentContainer");
			// unregister if it already exists
			if (mbs.isRegistered(name)) {
				mbs.unregisterMBean(name);
			}
			// A failed registration is only logged; the container stays initialized and startup
			// goes on.
			ObjectInstance objectInstance = mbs.registerMBean(componentContainer, name);
			if (objectInstance != null) {
				logger.info("Registered RSP Server as MBean with instance: " + objectInstance);
			} else {
				logger.error("Registering failed as no ObjectInstance was returned!");
			}
		} catch (Exception e2) {
			logger.error("Could not register as an MBean because of underlying exception: ");
			logger.error(e2, e2);
		}

		// container is initialized
		FeatherliteState.setState(FeatherliteState.INITIALIZED);

		// schedule a Task for starting up after the main configuration is completed
		final Timer timer = new Timer("RSP Startup");
		final TimerTask startupTask = new RSPStartupTask();
		// The wrapper cancels the timer in finally, so the timer's thread ends after this single
		// run even when the startup task throws. The task starts 20 ms after it is scheduled.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					startupTask.run();
				} finally {
					timer.cancel();
				}
			}
		}, 20L);
		return true;
	}
}
