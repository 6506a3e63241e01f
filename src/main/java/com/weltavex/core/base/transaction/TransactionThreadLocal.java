package com.weltavex.core.base.transaction;

import org.apache.log4j.Logger;

/**
 * Simple convenience class for opening, accessing and releasing transaction objects wrapped by a thread local object.
 * 
 */
public class TransactionThreadLocal
{
	protected static Logger logger = Logger.getLogger(TransactionThreadLocal.class);
	/**
	 * Holds at most one transaction per thread.
	 */
	protected static ThreadLocal<RSPTransaction> tLocal = new ThreadLocal<RSPTransaction>();

	/**
	 * Returns the transaction object which is stored in the threads local storage. If the thread local object is empty (i.e. is not yet
	 * instantiated), a new RSPTransaction object is created, stored in the threads local storage, and then returned. If the object already
	 * exists, a warning is printed and the stored transaction object is returned.
	 * 
	 * @return The transaction object which is stored in the threads local storage.
	 */
	public synchronized static RSPTransaction openTransaction(Object caller)
	{
		// A second open on the same thread returns the existing transaction and keeps the first
		// caller; the first commit then releases it for every nested caller.
		RSPTransaction t = tLocal.get();
		if (t == null)
		{
			t = new RSPTransaction(caller);
			tLocal.set(t);
		} else
		{
			logger.warn(caller + ": Transaction is already open!");
		}
		return t;
	}

	/**
	 * Returns the transaction object which is stored in the threads local storage.
	 * 
	 * @return The transaction object which is stored in the threads local storage.
	 */

	public synchronized static RSPTransaction getTransaction()
	{
		return tLocal.get();
	}

	/**
	 * Removes the thread local reference to the transaction object.
	 */
	public synchronized static void releaseTransaction()
	{
		// After this, getTransaction returns null on this thread until the next openTransaction.
		tLocal.set(null);
	}

}
