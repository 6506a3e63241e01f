/*
 * Clears the in-memory model. If a control handler exists, it is stopped and its controllers and
 * commands are removed first. Then workflows, scripts, work calendars, orders and resources are
 * removed in that order, each by one command in its own transaction.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.control.handler.ControlHandler;

import org.apache.log4j.Logger;

public class ClearModelHelper {

	private static final Logger logger = Logger.getLogger(ClearModelHelper.class);

	public static void clearModel(){
		logger.info("Clearing model...");
		// Passing false allows a null result, which the check below handles by skipping the
		// controller shutdown.
		ControlHandler handler = RSPContainerHelper.getControlHandler(false);
		if (handler != null) {
			logger.info("Stopping and removing all controllers...");
			handler.stopRSP();
			handler.removeAllController();
			handler.removeAllCommands();
		}

		// Each transaction is committed before the next one opens, so every later removal runs
		// after the earlier ones are committed.
		RSPTransaction transaction = TransactionThreadLocal.openTransaction(ClearModelHelper.class);
		transaction.addCommand(new RemoveAllWorkflowsCommand());
		transaction.commit();

		transaction = TransactionThreadLocal.openTransaction(ClearModelHelper.class);
		transaction.addCommand(new RemoveAllScriptsCommand());
		transaction.commit();

		transaction = TransactionThreadLocal.openTransaction(ClearModelHelper.class);
		transaction.addCommand(new RemoveAllWorkCalendarCommand());
		transaction.commit();

		transaction = TransactionThreadLocal.openTransaction(ClearModelHelper.class);
		transaction.addCommand(new RemoveAllOrderCommand());
		transaction.commit();

		transaction = TransactionThreadLocal.openTransaction(ClearModelHelper.class);
		transaction.addCommand(new RemoveAllResourceCommand());
		transaction.commit();

		logger.info("Done.");
	}

}
