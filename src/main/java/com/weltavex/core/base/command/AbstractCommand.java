package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.ProcessingState;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Base class for all implemented {@link Command}s. It provides some helper methods for the most used back end operations: {@link #updateCoreObject(ICoreObject)}, {@link #lockObject(ICoreObject)} and {@link #lockObjects(Collection)}
 * 
 */
public abstract class AbstractCommand implements Command
{
    protected final static Logger logger = Logger.getLogger(AbstractCommand.class);

    /**
     * {@inheritDoc}
     */
    public abstract void doCommand();

    /**
     * {@inheritDoc}
     */
    public abstract void undo();

    /**
     * Helper method to update/persist a {@link ICoreObject}.
     * 
     * @param object
     *            object to update, may not be null.
     */
    protected void updateCoreObject(ICoreObject object)
    {
	// Only Resource, Order and Workflow are dispatched; any other ICoreObject, and null, falls
	// through without a DAO call.
	if (object instanceof Resource)
	{
	    RSPContainerHelper.getPersistenceHandler(true).getResourceDAO().update((Resource) object);
	}
	else if (object instanceof Order)
	{
	    RSPContainerHelper.getPersistenceHandler(true).getOrderDAO().update((Order) object);
	}
	else if (object instanceof Workflow)
	{
	    RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().update((Workflow) object);
	}
    }

    /**
     * Helper method to update/persist a {@link Script}.
     * 
     * @param script
     *            script to update, may not be null.
     */
    protected void updateScript(Script script)
    {
	RSPContainerHelper.getPersistenceHandler(true).getScriptDAO().update(script);
    }

    /**
     * Helper method to lock a {@link ICoreObject} during transaction processing. Throws a {@link RSPException} if no
     * {@link RSPTransaction} is bound to the current thread.
     * 
     * @param object
     *            object to lockObject, may not be null.
     */
    protected void lockObject(ICoreObject object)
    {
	RSPTransaction transaction = TransactionThreadLocal.getTransaction();

	if (transaction == null)
	{
	    RSPException e = new RSPException("Could not lock object $locator since there is no transaction bound to the current thread.",
		    "transaction.missing");
	    // The object is dereferenced here for the message, so a null object fails with a
	    // NullPointerException before the RSPException is thrown.
	    e.addProperty("locator", object.getLocator().toString());

	    throw (e);
	}

	transaction.addLockObject(object);
    }

    /**
     * Plural version of {@link #lockObject(ICoreObject)}.
     * 
     * @param collection
     *            object to lockObject, may not be null.
     */
    protected void lockObjects(Collection<ICoreObject> collection)
    {
	RSPTransaction transaction = TransactionThreadLocal.getTransaction();

	// The transaction is checked before the collection is read, so with no bound transaction even
	// a null collection yields this RSPException.
	if (transaction == null)
	{
	    RSPException e = new RSPException("Could not lock object $locator since there is no transaction bound to the current thread.",
		    "transaction.missing");
	    e.addProperty("locator", "Collection");

	    throw (e);
	}

	// Copying into a HashSet collapses duplicates by equals and hashCode, so an object listed
	// twice reaches the transaction once.
	Set<ICoreObject> set = new HashSet<ICoreObject>();
	set.addAll(collection);

	transaction.addLockObjects(set);
    }

    /**
     * Looks the order up by id and applies checkProcessingState, so an unknown id raises
     * datamodel.agentObjectNotFound.
     */
    protected void checkOrderProcessingState(String orderId)
    {
        ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
        Order order = (Order) orderMap.getEntryBy(orderId);
        checkProcessingState(order, orderId);
    }
    
    /**
     * Checks, if the processingState of the order allows the operation. 
     * 
     * @param order the order to operate on, an exception is thrown if null
     * @param orderId key of the order, used in the error message
     */
    public void checkProcessingState(Order order, String orderId)
    {
        if (order == null)
        {
            RSPException e = new RSPException("Lookup failed for $className with key $key", "datamodel.agentObjectNotFound");
            e.addProperty("className", Order.class.getSimpleName());
            e.addProperty("key", orderId);
            
            throw (e);
        }

        // Only CLOSED blocks the operation; every other processing state passes. The operation
        // named in the message is the runtime subclass.
        if (order.getProcessingState() == ProcessingState.CLOSED)
        {
            RSPException e = new RSPException("The operation $operation cannot be performed on object $object , since the $lockObject is in processing state $state . ",
                    "rsp.forbiddenByProcessingState");
            e.addProperty("operation", this.getClass().getSimpleName());
            e.addProperty("object", order.getLocator().toString());
            e.addProperty("lockObject", order.getLocator().toString());
            e.addProperty("state",order.getProcessingState().toString());

            throw (e);
        }
    }
}
