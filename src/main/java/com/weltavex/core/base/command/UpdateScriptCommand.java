/*
 * Replaces the stored script that has the same id as a supplied script in the script map and, when
 * intrinsic persistence is supported and scripts come from the database, in the script DAO.
 * doCommand keeps the stored entry in initialScript and locks it before swapping in the new
 * script, and undo writes that entry back. setScript must be called first, because doCommand
 * throws on a null script.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.persistence.dao.ScriptDAO;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class UpdateScriptCommand extends AbstractCommand 
{
	private Script script;	
	/**
	 * The entry found under the script's id when doCommand ran; if there was none it is null, and
	 * undo then does nothing.
	 */
	private Script initialScript;

	@Override
	public void doCommand() {
		if (script != null) {
						
			ElementMap scriptMap = RSPContainerHelper.getScriptMap(true);
			
			initialScript = (Script) scriptMap.getEntryBy(script.getId());
			
			// locking the object
			lockObject(initialScript);
			
			scriptMap.updateEntry(script);
				
			TransactionThreadLocal.getTransaction().getFilter().update(script);

			
			// Both conditions must hold; otherwise only the in-memory map and the filter see the
			// change.
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB()) {

				try {
					ScriptDAO scriptDAO = RSPContainerHelper.getPersistenceHandler(true).getScriptDAO();
							
					// The old record is removed first; the new script is written with save here,
					// while undo writes the old one back with update.
					scriptDAO.remove(initialScript);
					scriptDAO.save(script);
				} catch (Exception e) {
					logger.error(e, e);
					RSPException rspEx = new RSPException("Persistence operation failed in command "
							+ this.getClass().getSimpleName(), "rsp.command.persistence.failed");
					rspEx.addProperty("command", this.getClass().getSimpleName());
					throw rspEx;
				}

			}
				
		} else
			throw new RSPException("Script is null!", "rsp.null", "something", "Script");

	}

	public void setScript(Script script) {
		this.script = script;
	}

	@Override
	public void undo() {

		if(script == null || initialScript == null)
			return;
		
		RSPContainerHelper.getScriptMap(false).updateEntry(initialScript);
		
		// Undo uses the same two conditions as doCommand, so it only touches the DAO when
		// doCommand would have.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB()) {

			try {
				ScriptDAO scriptDAO = RSPContainerHelper.getPersistenceHandler(true).getScriptDAO();

				scriptDAO.remove(script);
				scriptDAO.update(initialScript);
			} catch (Exception e) {
				// Failures during undo are only logged, not rethrown.
				logger.error(e, e);
			}

		}

	}

}
