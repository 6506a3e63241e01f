/*
 * Updates an order's name and date, each only when the given value is non-null, after locking the
 * order and storing both previous values. The change is reported to the transaction filter and,
 * when intrinsic persistence is on, written through the order DAO. undo restores both previous
 * values and updates the order again, only logging persistence errors.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class SetOrderDataCommand extends AbstractCommand
{
    protected Order order;

    protected String name;

    /**
     * A Long rather than a long, so null leaves the order's date unchanged.
     */
    protected Long date;

    protected String initialName;

    protected Long initialDate;

    @Override
    public void doCommand()
    {
        if (order == null)
        {
            throw new RSPException("Order is null!", "rsp.null", "something", "Order");
        }

        lockObject(order);

        // Both old values are stored even when only one will change, so undo can restore both
        // without checking which was set.
        initialDate = order.getDate();
        initialName = order.getName();

        if (name != null)
        {
            order.setName(name);
        }

        if (date != null)
        {
            order.setDate(date);
        }

        TransactionThreadLocal.getTransaction().getFilter().update(order);

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            try
            {
                RSPContainerHelper.getPersistenceHandler(true).getOrderDAO().update(order);
            }
            catch (Exception e)
            {
                logger.error(e, e);
                RSPException e1 = new RSPException("Persistence operation failed in command " + getClass().getSimpleName(),
                        "rsp.command.persistence.failed");
                e1.addProperty("command", getClass().getSimpleName());
                throw e1;
            }
        }

    }

    public void setOrder(Order order)
    {
        this.order = order;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setDate(Long date)
    {
        this.date = date;
    }

    @Override
    public void undo()
    {
        // undo returns at once when no order was set.
        if (order == null)
        {
            return;
        }
        order.setName(initialName);
        order.setDate(initialDate);
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            try
            {
                RSPContainerHelper.getPersistenceHandler(true).getOrderDAO().update(order);
            }
            catch (Exception e)
            {
                // Persistence errors during undo are only logged, so the restored name and date
                // stay in memory.
                logger.error(e, e);
            }
        }
    }
}
