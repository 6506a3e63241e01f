/*
 * Removes a Script from the container's script map and reports the removal to the transaction
 * filter. When intrinsic persistence is on and scripts come from the database, it also deletes the
 * script through the script DAO. Undo re-adds the script to the map. Under the same two
 * conditions, undo writes the script back with the DAO's update call rather than save.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Removes a Script from the script map.
 */
public class RemoveScriptCommand extends AbstractCommand {

    private Script script;

    @Override
	public void doCommand() {
        if (script == null) {
            throw new RSPException("Script is null!", "rsp.null", "something", "Script");
        }
        lockObject(script);
        // The map is fetched and changed in one step, without a synchronized block.
        RSPContainerHelper.getScriptMap(true).removeEntry(script);
        TransactionThreadLocal.getTransaction().getFilter().remove(script);

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB()) {
            if (script != null) {
                try {
                    // Any DAO exception is logged and replaced by a persistence RSPException that
                    // names this command.
                    RSPContainerHelper.getPersistenceHandler(true).getScriptDAO().remove(script);
                } catch (Exception e) {
                    logger.error(e, e);
                    RSPException pe = new RSPException(
                            "Persistence operation failed in command " + this.getClass().getSimpleName(),
                            "rsp.command.persistence.failed");
                    pe.addProperty("command", this.getClass().getSimpleName());
                    throw pe;
                }
            }
        }
    }

    public void setScript(Script script) {
        this.script = script;
    }

    @Override
    public void undo() {
        // The map is fetched before the null check on script; when script is null, undo changes
        // neither the map nor storage.
        ElementMap scriptMap = RSPContainerHelper.getScriptMap(true);
        if (script != null) {
            scriptMap.addEntry(script);
        }
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB()) {
            if (script != null) {
                try {
                    // Undo uses update, not save, and only logs a failure so that undo completes
                    // without throwing.
                    RSPContainerHelper.getPersistenceHandler(true).getScriptDAO().update(script);
                } catch (Exception e) {
                    logger.error(e, e);
                }
            }
        }
    }
}
