package com.weltavex.core.base.persistence;

import com.weltavex.core.base.RSPComponentLifecycle;
import com.weltavex.core.base.persistence.dao.ActivityDAO;
import com.weltavex.core.base.persistence.dao.DescriptiveParameterDAO;
import com.weltavex.core.base.persistence.dao.DescriptiveTaskDAO;
import com.weltavex.core.base.persistence.dao.OperatorDAO;
import com.weltavex.core.base.persistence.dao.OrderDAO;
import com.weltavex.core.base.persistence.dao.ParameterDAO;
import com.weltavex.core.base.persistence.dao.ResourceDAO;
import com.weltavex.core.base.persistence.dao.ScriptDAO;
import com.weltavex.core.base.persistence.dao.StateValueDAO;
import com.weltavex.core.base.persistence.dao.StateVariableDAO;
import com.weltavex.core.base.persistence.dao.TaskDAO;
import com.weltavex.core.base.persistence.dao.WorkCalendarDAO;
import com.weltavex.core.base.persistence.dao.WorkflowDAO;

/**
 * Interface for the persistence component.
 * 
 * 
 * Important notes:
 * 
 * 1.The component has to provide a transaction handling with the following
 * methods. These transactions must be atomic and isolated, serializable if this
 * mode is provided by the database.
 * 
 * 2.The component has to be accessed by one thread at any point of time in one
 * virtual machine. If the user wants to use the interface from several
 * components it can be wrapped by an central component.
 * 
 * 3.Every method has to be secured against null parameters all methods should
 * throw {@link NullPointerException}'s.
 * 
 */
public interface PersistenceHandler extends RSPComponentLifecycle {
	/*****************************************************************
	 * 
	 * CONSTANTS
	 *****************************************************************/
	/**
	 * max elements to be loaded during a single querying process
	 */
	int MAX_LOAD_PER_QUERY = 1000;

	/*****************************************************************
	 * 
	 * TRANSACTION
	 *****************************************************************/

	/**
	 * Should be called in every context at the beginning. After this method is
	 * called further method invocation should be executed in very close succession so
	 * the transaction should be kept as short as necessary. This method is called in
	 * combination with {@link #commitRSPTransaction()} and
	 * {@link #rollback()}.
	 * 
	 * This method is threadsafe for only a part of the persistence handler
	 * implementation. We always recommend to execute the RSP in
	 * non-multi-threaded mode. If using multithreading this will result in applying
	 * the changes of all threads at once or rolling back all threads at once.
	 */
	void startRSPTransaction();

	/**
	 * A transaction should be committed if it is closing down. This method is called
	 * in combination with {@link #startRSPTransaction()} and
	 * {@link #rollback()}.
	 * 
	 * This method is threadsafe for only a part of the persistence handler
	 * implementation. We always recommend to execute the RSP in
	 * non-multi-threaded mode. If using multithreading this will result in applying
	 * the changes of all threads at once or rolling back all threads at once.
	 */
	void commitRSPTransaction();

	/**
	 * Closes the open transaction, slightly different to
	 * commitRSPTransaction, it will not store any data.
	 */
	void closeRSPTransaction();

	/**
	 * Rolls back the current transaction. This method is called in combination with
	 * {@link #startRSPTransaction()} and {@link #commitRSPTransaction()}.
	 * 
	 * This method is threadsafe for only a part of the persistence handler
	 * implementation. We always recommend to execute the RSP in
	 * non-multi-threaded mode. If using multithreading this will result in applying
	 * the changes of all threads at once or rolling back all threads at once.
	 * 
	 * @throws PersistenceException
	 *             in case of problems within the database transaction.
	 */
	void rollback();

	/*
	 * DAOs
	 */

	DescriptiveParameterDAO getDescriptiveParameterDAO();

	/**
	 * Each getter hands out the DAO for one model type; its calls belong to the transaction
	 * bracketed by startRSPTransaction and commitRSPTransaction, closeRSPTransaction or rollback,
	 * and per the notes above only one thread should use them at a time.
	 */
	DescriptiveTaskDAO getDescriptiveTaskDAO();

	OperatorDAO getOperatorDAO();

	/**
	 * OrderDAO, ResourceDAO, ScriptDAO, WorkCalendarDAO and WorkflowDAO also offer getById,
	 * getKeySet, size, getAll, deleteAll and paged get; the other DAOs only save, update and
	 * remove.
	 */
	OrderDAO getOrderDAO();

	ParameterDAO getParameterDAO();

	ResourceDAO getResourceDAO();

	ScriptDAO getScriptDAO();

	StateValueDAO getStateValueDAO();

	StateVariableDAO getStateVariableDAO();

	TaskDAO getTaskDAO();

	/**
	 * WorkflowDAO additionally has updateState and storeNewTime, which write a workflow without
	 * going through update.
	 */
	WorkflowDAO getWorkflowDAO();

	ActivityDAO getActivityDAO();

	WorkCalendarDAO getWorkCalendarDAO();

	/**
	 * Tells callers whether the paged get(offset, limit) of the DAOs can be relied on; with
	 * MAX_LOAD_PER_QUERY at 1000, pages would start at offsets 0, 1000, 2000.
	 */
	public boolean implementsPaging();

	/**
	 * Separate from startRSPTransaction; this interface defines no order between the two calls.
	 */
	public void initRSPTransaction();

}
