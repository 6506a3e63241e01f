/*
 * Adds a single script to the container's script map within the current transaction. doCommand
 * rejects a null script, a null or blank id, and an id already in the map unless the
 * isOverWriteAgentObject configuration is true for this class. It then adds the entry, sets
 * addedScript and reports the script to the transaction filter. Storage is used only when the
 * container has intrinsic persistence and scripts come from the database, and a save failure is
 * logged and rethrown as an RSPException.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * The {@link AddScriptCommand} allows to add a script to the scripts map.
 * 
 */
public class AddScriptCommand extends AbstractCommand {

	private Script script;
	// flag to remember whether something was added to the script map.
	boolean addedScript = false;

	@SuppressWarnings("unchecked")
	@Override
	public void doCommand() {
		if (script == null)
			throw new RSPException("Script is null!",
					"rsp.null", "something", "Script");
		ElementMap scriptMap = RSPContainerHelper.getScriptMap(true);
		String id = script.getId();
		// Here the blank-id check comes before the duplicate lookup, so containsKey never sees a
		// null or whitespace-only id such as "  ".
		if (id == null || id.trim().length() == 0) {
			RSPException ex = new RSPException(
					"Will not add a script with empty id to element map.",
					"datamodel.nullPointer");
			ex.addProperty("fieldName", "id");
			ex.addProperty("className", script.getClass().getSimpleName());
			throw ex;
		}
		if (scriptMap.containsKey(id)
				&& !RSPConfig.getPropertyBool(this.getClass().getName(),
						"isOverWriteAgentObject", null)) {
			throw new RSPException("$something with id $id already exists!",
					"rsp.existWithId", "id", id, "something", "Script");
		}
		scriptMap.addEntry(script);
		// The flag is set before saving, so undo still removes the map entry when the save throws.
		addedScript = true;
		TransactionThreadLocal.getTransaction().getFilter().add(script);
		// If intrinsic support for persistence, insert script into database.
		// Only save to database if scripts database backed.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()
				&& RSPContainerHelper.isScriptsFromDB()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getScriptDAO()
						.save(script);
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

	public void setScript(Script theScript) {
		script = theScript;
	}

	@Override
	public void undo() {
		// Undo does nothing if doCommand threw before adding, and removal from storage follows the
		// same persistence and database conditions as the save.
		if (!addedScript)
			return;
		RSPContainerHelper.getScriptMap(true).removeEntry(script);
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()
				&& RSPContainerHelper.isScriptsFromDB()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getScriptDAO()
						.remove(script);
			} catch (Exception ex) {
				logger.error(ex, ex);
			}
		}
	}
}
