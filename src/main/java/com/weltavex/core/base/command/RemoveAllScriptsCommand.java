/*
 * Collects every script from the container's script map into a list, clears the map and removes
 * each script from the transaction filter. When scripts come from the database and intrinsic
 * persistence is on, the list is deleted through the script DAO. undo adds the list back to the
 * map and saves it under the same two conditions.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Deletes all scripts from container
 * 
 */
public class RemoveAllScriptsCommand extends AbstractCommand {

	/**
	 * Created with the command rather than in doCommand, so it is empty, not null, before
	 * doCommand runs; a second doCommand on the same instance appends to the existing list.
	 */
	protected List<Script> scripts = new ArrayList<Script>();
	
	@Override
	public void doCommand() {

		@SuppressWarnings("unchecked")
		ElementMap scriptMap = RSPContainerHelper.getScriptMap(true);
		
		// Keys are walked before clear() so that every script is held in the list when the map is
		// emptied.
		Iterator<String> it = scriptMap.keySet().iterator();
		while (it.hasNext()) {
			String id = it.next();
			Script script = (Script)scriptMap.getEntryBy(id);
			scripts.add(script);
		}

		scriptMap.clear();
		
		for (Script s : scripts) {
			TransactionThreadLocal.getTransaction().getFilter().remove(s);
		}
		
		// The DAO delete needs both flags and a non-empty list; failures are logged and rethrown
		// as an RSPException naming the command.
		if (RSPContainerHelper.isScriptsFromDB() && RSPContainerHelper.hasIntrinsicPersistenceSupport() && scripts.size()>0) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getScriptDAO().remove(scripts);
			} catch (Exception e) {
				logger.error(e, e);
				RSPException ex = new RSPException("Persistence operation failed in command " + getClass().getSimpleName(), "rsp.command.persistence.failed");
				ex.addProperty("command", getClass().getSimpleName());
				throw ex;
			}						
		}
	}

	public List<Script> getScripts() {
		return scripts;
	}
	
	@Override
	public void undo() {
		
		ElementMap scriptMap = RSPContainerHelper.getScriptMap(false);
		if (scriptMap!=null) {
			scriptMap.addAll(scripts);
		}
		
		// Save errors are only logged, so undo itself does not throw on a persistence failure.
		if (RSPContainerHelper.isScriptsFromDB() && RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getScriptDAO().save(scripts);
			} catch (Exception e) {
				logger.error(e, e);
			}
		}		
	}

}
