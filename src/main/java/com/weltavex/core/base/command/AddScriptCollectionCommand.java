/*
 * Adds a collection of scripts to the container's script map and reports each one to the current
 * transaction's filter under the Script class name. When there is intrinsic persistence and
 * scripts are loaded from the database, it saves the whole collection through the script DAO; a
 * failure is logged and rethrown as an RSPException that names the command. No id, duplicate or
 * null checks are made. Undo removes the same collection from the map and, under the same two
 * conditions, from storage, logging storage errors only.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import java.util.Collection;

/**
 * The command allows to add a collection of scripts to the script map.
 * 
 */
public class AddScriptCollectionCommand extends AbstractCommand {

	private Collection<Script> scripts;

	@Override
	public void doCommand() {
		RSPContainerHelper.getScriptMap(true).addAll(scripts);
		for (Script s : scripts) {
			TransactionThreadLocal.getTransaction().getFilter().add(Script.class.getName(), s);
		}
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()
				&& RSPContainerHelper.isScriptsFromDB()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getScriptDAO()
						.save(scripts);
			} catch (Exception ex) {
				logger.error(ex, ex);
				RSPException ex2 = new RSPException(
						"Persistence operation failed in command "
								+ getClass().getSimpleName(),
						"rsp.command.persistence.failed");
				ex2.addProperty("command", getClass().getSimpleName());
				throw ex2;
			}
		}
	}

	public void setScripts(Collection<Script> s) {
		scripts = s;
	}

	@Override
	public void undo() {
		RSPContainerHelper.getScriptMap(true).removeAll(scripts);
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()
				&& RSPContainerHelper.isScriptsFromDB()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getScriptDAO()
						.remove(scripts);
			} catch (Exception ex) {
				logger.error(ex, ex);
			}
		}
	}
}
