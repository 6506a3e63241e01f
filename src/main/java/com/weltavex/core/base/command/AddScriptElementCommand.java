/*
 * Adds a script element to a parent script within the current transaction. doCommand rejects a
 * null parent, a null element and a null or blank element id. It then adds the element, reports
 * the parent's top-level script to the transaction filter and, when persistence is intrinsic and
 * scripts come from the database, updates the parent script through the script DAO. Undo removes
 * the element and updates the parent again under the same conditions, logging storage errors
 * instead of throwing them. No lock is taken and no duplicate check is made.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.ScriptElement;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * This command is used to add a task to a script.
 * 
 */
public class AddScriptElementCommand extends AbstractCommand {

	protected ScriptElement scriptElement;
	protected Script parentScript;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doCommand() {
		if (parentScript == null)
			throw new RSPException("parent Script is null!",
					"rsp.null", "something", "parent Script");
		if (scriptElement == null)
			throw new RSPException("ScriptElement is null!",
					"rsp.null", "something", "ScriptElement");
		String id = scriptElement.getId();
		if (id == null || id.trim().length() == 0) {
			RSPException ex = new RSPException(
					"Will not add a task to "
							+ parentScript.getLocator().toString()
							+ " with empty id", "datamodel.nullPointer");
			ex.addProperty("fieldName", "id");
			ex.addProperty("className", scriptElement.getClass().getSimpleName());
			throw ex;
		}

		parentScript.addElement(scriptElement);
		// The filter is given the top-level script rather than the direct parent, while storage
		// below is updated with the direct parent.
		Script s = parentScript.getTopLevelScript();
		TransactionThreadLocal.getTransaction().getFilter().update(s);
		// If intrinsic support for persistence, update the parent script
		boolean hasPersistence = RSPContainerHelper
				.hasIntrinsicPersistenceSupport();
		boolean scriptsFromDB = RSPContainerHelper.isScriptsFromDB();
		
		if (hasPersistence && scriptsFromDB) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getScriptDAO()
						.update(parentScript);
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

	public void setScriptElement(ScriptElement task) {
		scriptElement = task;
	}

	public void setParentScript(Script parent) {
		parentScript = parent;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void undo() {
		// Undo calls removeElement directly with the stored element, so both setters must have
		// been called before it runs.
		parentScript.removeElement(scriptElement);
		boolean hasPersistence = RSPContainerHelper
				.hasIntrinsicPersistenceSupport();
		boolean scriptsFromDB = RSPContainerHelper.isScriptsFromDB();
		if (hasPersistence && scriptsFromDB) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getScriptDAO()
						.update(parentScript);
			} catch (Exception ex) {
				logger.error(ex, ex);
			}
		}
	}
}
