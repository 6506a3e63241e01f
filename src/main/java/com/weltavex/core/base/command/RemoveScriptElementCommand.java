/*
 * Detaches a ScriptElement from its parent Script and remembers that parent so undo can add the
 * element back. The root script is found through the element's locator; that root is locked and
 * reported as updated to the transaction filter. When intrinsic persistence is on and scripts come
 * from the database, the element is deleted with the DAO that matches its type. Undo updates the
 * parent script through the script DAO rather than saving the element itself.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.DescriptiveTask;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.ScriptElement;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Removes a ScriptElement from its parent Script.
 */
public class RemoveScriptElementCommand extends AbstractCommand {

    protected ScriptElement element;
    /**
     * Recorded by doCommand before the removal; undo adds the element back to this parent, so undo
     * needs doCommand to have got this far.
     */
    protected Script parentScript;

    @Override
	public void doCommand() {
        if (element == null) {
            throw new RSPException("ScriptElement is null!", "rsp.null",
                    "something", "ScriptElement");
        }
        // The root comes from the element's locator, so the lock and the filter update both target
        // the outermost script, not the direct parent.
        Script script = (Script) FeatherliteAgent.getRootObject(element.getLocator());
        lockObject(script);
        // Precondition: the element's parent must be a Script, otherwise this cast throws
        // ClassCastException before the element is removed.
        parentScript = (Script) element.getParent();
        parentScript.removeElement(element);
        TransactionThreadLocal.getTransaction().getFilter().update(script);

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB()) {
            try {
                // A nested Script goes to the script DAO. Every other element is cast to
                // DescriptiveTask, so an element of any other kind fails the cast, which the catch
                // below turns into a persistence RSPException.
                if (element instanceof Script) {
                    RSPContainerHelper.getPersistenceHandler(true).getScriptDAO().remove((Script) element);
                } else {
                    RSPContainerHelper.getPersistenceHandler(true).getDescriptiveTaskDAO()
                            .remove((DescriptiveTask) element);
                }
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

    public void setElement(ScriptElement element) {
        this.element = element;
    }

    @Override
    public void undo() {
        parentScript.addElement(element);

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB()) {
            try {
                // A failed update of the parent during undo is only logged.
                RSPContainerHelper.getPersistenceHandler(true).getScriptDAO().update(parentScript);
            } catch (Exception e) {
                logger.error(e, e);
            }
        }
    }
}
