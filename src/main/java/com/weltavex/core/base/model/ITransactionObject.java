package com.weltavex.core.base.model;

/**
 * Interface for tracking objects by a transaction id.
 * 
 */
public interface ITransactionObject {

	/**
	 * Tags the object with the transaction that tracks it.
	 */
	public void setTransactionID(long transactionID);

	public long getTransactionID();

	public void resetTransactionID();
}
