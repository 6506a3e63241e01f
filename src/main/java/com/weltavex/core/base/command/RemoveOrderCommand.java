/*
 * Takes an Order out of the container's order map. It first records the order's planning state and
 * sets the order to CLOSED. It then reports the removal to the current transaction's filter and,
 * when intrinsic persistence is on, deletes the order through the order DAO. Two flags record how
 * far doCommand got, and undo reads them: it restores the map entry and the earlier state only
 * after a map removal, and it saves the order only after a successful DAO delete.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Removes an Order from the order map. The order is set to CLOSED state before removal; undo restores the
 * initial state and puts the order back into the map.
 */
public class RemoveOrderCommand extends AbstractCommand {

    private Order order;
    /**
     * Set right after the map removal. If doCommand stopped earlier, for example at the null
     * check, this stays false and undo returns without touching the order.
     */
    private boolean removedFromMap;
    /**
     * The state the order had before doCommand changed it to CLOSED; undo writes it back before
     * re-adding the order.
     */
    private PlanningState initialState;
    /**
     * True only once the DAO delete returned normally. Undo re-saves the order only in that case,
     * so an order whose delete never happened is not saved again.
     */
    private boolean performedDao;

    @Override
	public void doCommand() {
        if (order == null) {
            throw new RSPException("Order is null!", "rsp.null", "something", "Order");
        }
        lockObject(order);
        ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
        // Read before setState so the pre-removal state is kept for undo.
        initialState = order.getState();
        order.setState(PlanningState.CLOSED);
        orderMap.removeEntry(order);
        removedFromMap = true;
        TransactionThreadLocal.getTransaction().getFilter().remove(order);

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
            try {
                RSPContainerHelper.getPersistenceHandler(true).getOrderDAO().remove(order);
                performedDao = true;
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

    public void setOrder(Order order) {
        this.order = order;
    }

    @Override
    public void undo() {
        if (!removedFromMap) {
            return;
        }
        ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
        order.setState(initialState);
        // The state is restored before the order goes back into the map, so the map gets the order
        // with its earlier state.
        orderMap.addEntry(order);

        if (performedDao) {
            try {
                RSPContainerHelper.getPersistenceHandler(true).getOrderDAO().save(order);
            } catch (Exception e) {
                // Undo logs a failed save and does not rethrow, unlike doCommand.
                logger.error(e, e);
            }
        }
    }
}
