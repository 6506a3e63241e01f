/*
 * Detaches the parameter with a given id from a ParameterizedElement and keeps that Parameter
 * instance so undo can reattach it. The lock is taken on the element's top-level core object
 * rather than on the element itself. The element is reported as updated to the transaction filter.
 * When intrinsic persistence is on, the parameter itself is deleted through the parameter DAO, and
 * undo saves the same instance again.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Removes a Parameter from a ParameterizedElement.
 */
public class RemoveParameterCommand extends AbstractCommand {

    protected ParameterizedElement element;
    protected String parameterId;
    /**
     * Filled by doCommand from getParameterBy just before the removal; undo adds this exact
     * instance back to the element.
     */
    protected Parameter<?> parameter;

    @Override
	public void doCommand() {
        if (element == null) {
            throw new RSPException("ParameterizedElement is null!", "rsp.null",
                    "something", "ParameterizedElement");
        }
        // Locks the element's top-level owner instead of the element, so the whole object that
        // contains the element is held.
        lockObject(element.getTopLevelCoreObject());
        // Fetched before removeParameterBy, since the parameter can't be looked up by id once it
        // is removed.
        parameter = element.getParameterBy(parameterId);
        element.removeParameterBy(parameterId);

        TransactionThreadLocal.getTransaction().getFilter().update(element);

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
            try {
                RSPContainerHelper.getPersistenceHandler(true).getParameterDAO().remove(parameter);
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

    public void setParameterId(String parameterId) {
        this.parameterId = parameterId;
    }

    public void setElement(ParameterizedElement element) {
        this.element = element;
    }

    @Override
    public void undo() {
        element.addParameter(parameter);

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
            try {
                RSPContainerHelper.getPersistenceHandler(true).getParameterDAO().save(parameter);
            } catch (Exception e) {
                // Undo logs persistence errors and does not rethrow them, whereas doCommand wraps
                // and rethrows.
                logger.error(e, e);
            }
        }
    }
}
