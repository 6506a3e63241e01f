/*
 * Renames a script element, persists the script that owns it, and restores the old name on undo.
 * doCommand records the element's current name and sets the target name. It then looks up the root
 * object for the element's locator, casts it to Script and registers it with the transaction
 * filter. When intrinsic persistence is on and scripts come from the database, it also updates the
 * script through the script DAO. undo restores the name and updates the same stored script.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.ScriptElement;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Changes the name of the given Script Element.
 * Persists the change.
 *
 */
public class SetScriptElementNameCommand extends AbstractCommand {
	protected ScriptElement scriptElement;
	protected String targetName;
	protected String initialName;
	/**
	 * Resolved in doCommand and kept, so undo updates the same script without a second lookup.
	 */
	protected Script script;

	public SetScriptElementNameCommand() {
	}

	/**
	 * @param scriptElement
	 *            the scriptElement to set
	 */
	public void setScriptElement(ScriptElement scriptElement) {
		this.scriptElement = scriptElement;
	}

	/**
	 * @param targetName
	 *            the name to set
	 */
	public void setName(String targetName) {
		this.targetName = targetName;
	}

	@Override
	public void doCommand() {
		if (scriptElement == null) {
			throw new RSPException("ScriptElement is null!",
					"rsp.null", "something", "ScriptElement");
		} else {

			initialName = scriptElement.getName();
			scriptElement.setName(targetName);

			// The filter and the DAO receive the whole root script rather than the element, so the
			// element is persisted as part of its script.
			script = (Script) FeatherliteAgent
					.getRootObject(scriptElement.getLocator());
			TransactionThreadLocal.getTransaction()
					.getFilter().update(script);

			// Both conditions are required; when scripts are not loaded from the database, the
			// rename stays in memory and in the transaction filter only.
			if (RSPContainerHelper
					.hasIntrinsicPersistenceSupport()
					&& RSPContainerHelper.isScriptsFromDB()) {
				try {
					RSPContainerHelper
							.getPersistenceHandler(true).getScriptDAO()
							.update(script);
				} catch (Exception e) {
					logger.error(e, e);

					RSPException e2 = new RSPException(
							"Persistence operation failed in command "
									+ getClass()
											.getSimpleName(),
							"rsp.command.persistence.failed");
					e2.addProperty("command", getClass()
							.getSimpleName());

					throw e2;
				}
			}
		}
	}

	@Override
	public void undo() {
		scriptElement.setName(initialName);

		// Uses the same two conditions as doCommand; a failed update here is logged and not
		// rethrown.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getScriptDAO().update(script);
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
	}
}
