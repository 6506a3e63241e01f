package com.weltavex.bedplate.base;

import com.weltavex.core.base.init.FeatherliteType;
import com.weltavex.core.base.init.KeepAliveMutex;
import com.weltavex.core.base.init.RSPActivator;
import com.weltavex.core.base.init.RSPStarterInit;

import java.io.File;

/**
 * Starts the server as the main program on the root folder given as first argument ("rsp" when
 * none is given) and keeps it alive until the container shuts down. Its class loader also loads
 * the adaptor classes that services name.
 */
public class Activator {

	public static void main(String[] args) throws Exception {
		RSPStarterInit.startRSP(RSPActivator.PLUGIN_ID, new File(args.length > 0 ? args[0] : "rsp"), true, FeatherliteType.MAIN, true);
		KeepAliveMutex.getInstance().block();
		System.exit(0);
	}
}
