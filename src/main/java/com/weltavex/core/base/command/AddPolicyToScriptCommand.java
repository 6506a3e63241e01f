/*
 * Adds a policy reference, a type mapped to a key, to a script within the current transaction.
 * doCommand locks the script, refuses an existing type unless the isOverWriteAgentObject
 * configuration is true for this class, adds the policy, sets added and reports the script to the
 * transaction filter. The script is written back through updateScript only when the container has
 * intrinsic persistence and scripts are loaded from the database; otherwise the change stays in
 * memory. Undo removes the policy by type only if added is set.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * The AddPolicyToScriptCommand allows to add the reference of a policy given by
 * a key and a type to an Script.
 * 
 */
public class AddPolicyToScriptCommand extends AbstractCommand {

	private Script script;
	private String type;
	private String key;
	private boolean added;

	@Override
	public void doCommand() {
		// setScript must have been called with a non-null script before doCommand; the script is
		// locked before its policy map is read.
		lockObject(script);

		if (script.getPolicyMap().containsKey(type)
				&& !RSPConfig.getPropertyBool(this.getClass().getName(),
						"isOverWriteAgentObject", null)) {
			throw new RSPException("$something with id $id already exists!",
					"rsp.existWithId", "id", type, "something", "Policy");
		}
		script.addPolicy(type, key);
		added = true;
		TransactionThreadLocal.getTransaction().getFilter().update(script);

		// If persistence support, update script
		// Only update in case scripts are from DB
		boolean hasPersistence = RSPContainerHelper
				.hasIntrinsicPersistenceSupport();
		boolean scriptsFromDB = RSPContainerHelper.isScriptsFromDB();
		if (hasPersistence && scriptsFromDB) {
			try {
				updateScript(script);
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

	@Override
	public void undo() {
		if (!added) {
			return;
		}
		script.removePolicy(type);

		boolean hasPersistence = RSPContainerHelper
				.hasIntrinsicPersistenceSupport();
		boolean scriptsFromDB = RSPContainerHelper.isScriptsFromDB();
		if (hasPersistence && scriptsFromDB) {
			try {
				updateScript(script);
			} catch (Exception ex) {
				logger.error(ex, ex);
			}
		}
	}

	public void setKey(String myKey) {
		key = myKey;
	}

	public void setScript(Script s) {
		script = s;
	}

	public void setType(String t) {
		type = t;
	}
}
