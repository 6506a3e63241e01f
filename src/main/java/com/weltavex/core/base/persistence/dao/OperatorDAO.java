package com.weltavex.core.base.persistence.dao;

import com.weltavex.core.base.model.stateVariable.Operator;

import java.util.Collection;

/**
 * Write-only DAO for Operator. The collection methods take Collection<Operator<?>>, so a
 * List<Operator<Integer>> does not compile as an argument; the collection must be declared with
 * the wildcard element type. No read methods exist. Null arguments should raise
 * NullPointerException, and calls run inside the current RSP transaction.
 */
public interface OperatorDAO {

	/**
	 * Saves the object to the persistence store.
	 * 
	 * @param elem
	 *            to store.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void save(Operator<?> elem);

	/**
	 * Saves all the objects from the collection into the persistence store. This is
	 * more efficient in many cases.
	 * 
	 * @param c
	 *            containing the objects to store.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void save(Collection<Operator<?>> c);

	/**
	 * Updates the object in the persistence store.
	 * 
	 * @param elem
	 *            to update.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void update(Operator<?> elem);

	/**
	 * Updates all the objects in the the persistence store. This is more efficient
	 * in many cases because of less round trips to the database.
	 * 
	 * @param c
	 *            containing the objects to update.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void update(Collection<Operator<?>> c);

	/**
	 * Removes an object from the persistence.
	 * 
	 * @param elem
	 *            to remove.
	 * @throws PersistenceException
	 *             in any case of a problem within the persistence.
	 */
	void remove(Operator<?> elem);

	/**
	 * Removes all the objects in the collection. This is in many cases more
	 * efficient than single calls to the remove method of this DAO object.
	 * 
	 * @param c
	 *            containing the elements to remove from the persistence store.
	 * @throws PersistenceException
	 *             in any case of a problem within the persistence.
	 */
	void remove(Collection<Operator<?>> c);

}
