/*
 * Changes an order's planning state within the current transaction and sets it back on undo. The
 * caller supplies the order and the target state through the setters before doCommand runs.
 * doCommand locks the order and records its current state in initialState. It then applies the
 * target state, reports the order to the transaction filter and, when the container has intrinsic
 * persistence support, writes the state through the order DAO. undo puts the recorded state back
 * and writes it again.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Change the planning state of an order.
 * 
 */
public class SetOrderStateCommand extends AbstractCommand {
    protected Order order;
    protected PlanningState targetState;
    /**
     * Filled only by doCommand, just before the state changes; undo writes this value back, so it
     * holds null until doCommand has run.
     */
    protected PlanningState initialState;

    public SetOrderStateCommand() {
    }

    @Override
    public void doCommand() {
        if (order == null) {
            throw new RSPException("Order is null!", "rsp.null", "something",
                "Order");
        } else {
            lockObject(order);
            initialState = order.getState();
            order.setState(targetState);

            TransactionThreadLocal.getTransaction().getFilter().update(
                order);

            if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
                try {
                    RSPContainerHelper.getPersistenceHandler(true)
                        .getOrderDAO()
                        .updateState(order);
                } catch (Exception e) {
                    // The failure is logged here and replaced by an RSPException that carries the
                    // command's simple name under "command"; the caught exception is not passed
                    // into the new one as its cause.
                    logger.error(e, e);

                    RSPException e2 =
                        new RSPException("Persistence operation failed in command "
                            + getClass().getSimpleName(),
                            "rsp.command.persistence.failed");
                    e2.addProperty("command", getClass().getSimpleName());

                    throw e2;
                }
            }
        }
    }

    public void setOrder(final Order order) {
        this.order = order;
    }

    public void setTargetState(final PlanningState targetState) {
        this.targetState = targetState;
    }

    @Override
    public void undo() {
        if (order == null) {
            return;
        }

        // undo neither locks the order nor notifies the transaction filter; it only restores the
        // state and persists it, and any persistence error is logged instead of thrown.
        order.setState(initialState);

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
            try {
                RSPContainerHelper.getPersistenceHandler(true).getOrderDAO()
                    .updateState(order);
            } catch (Exception e) {
                logger.error(e, e);
            }
        }
    }
}
