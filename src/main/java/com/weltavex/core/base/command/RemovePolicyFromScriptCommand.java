/*
 * Removes the policy stored under a type key from a Script and keeps the policy name so undo can
 * add it back. The change is reported to the transaction filter through the top-level script
 * rather than the script that was edited. Persistence through updateScript happens only when
 * intrinsic persistence is on and scripts are loaded from the database. The script is supplied
 * through setCoreObject.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Removes a Policy from a Script.
 */
public class RemovePolicyFromScriptCommand extends AbstractCommand {

    private Script script;
    private String type;
    private String policyName;

    @Override
	public void doCommand() {
        if (script == null) {
            throw new RSPException("Script is null!", "rsp.null", "something", "Script");
        }
        lockObject(script);
        // The name is read before removePolicy so undo can restore the same mapping.
        policyName = script.getPolicyMap().get(type);
        script.removePolicy(type);

        // The filter receives the top-level script, so a change to a nested script is recorded
        // against its root.
        Script topScript = script.getTopLevelScript();
        TransactionThreadLocal.getTransaction().getFilter().update(topScript);

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB()) {
            try {
                // Only the edited script is passed to updateScript, not the top-level one.
                updateScript(script);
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

    @Override
	public void undo() {
        script.addPolicy(type, policyName);
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB()) {
            try {
                updateScript(script);
            } catch (Exception e) {
                // Undo logs a failed update and does not rethrow.
                logger.error(e, e);
            }
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCoreObject(Script script) {
        this.script = script;
    }
}
