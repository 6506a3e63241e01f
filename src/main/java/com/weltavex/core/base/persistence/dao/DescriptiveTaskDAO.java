package com.weltavex.core.base.persistence.dao;

import com.weltavex.core.base.model.DescriptiveTask;

import java.util.Collection;

/**
 * Write-only DAO for DescriptiveTask: only save, update and remove, each for one object or a
 * collection; there is no getById, size or paging here. Collection calls batch one operation over
 * all elements. Null arguments should raise NullPointerException, and every call belongs to the
 * current RSP transaction.
 */
public interface DescriptiveTaskDAO {

	/**
	 * Saves the object to the persistence store.
	 * 
	 * @param elem
	 *            to store.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void save(DescriptiveTask elem);

	/**
	 * Saves all the objects from the collection into the persistence store. This is
	 * more efficient in many cases.
	 * 
	 * @param c
	 *            containing the objects to store.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void save(Collection<DescriptiveTask> c);

	/**
	 * Updates the object in the persistence store.
	 * 
	 * @param elem
	 *            to update.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void update(DescriptiveTask elem);

	/**
	 * Updates all the objects in the the persistence store. This is more efficient
	 * in many cases because of less roundtrips to the database.
	 * 
	 * @param c
	 *            containing the objects to update.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void update(Collection<DescriptiveTask> c);

	/**
	 * Removes an object from the persistence.
	 * 
	 * @param elem
	 *            to remove.
	 * @throws PersistenceException
	 *             in any case of a problem within the persistence.
	 */
	void remove(DescriptiveTask elem);

	/**
	 * Removes all the objects in the collection. This is in many cases more
	 * efficient than single calls to the remove method of this DAO object.
	 * 
	 * @param c
	 *            containing the elements to remove from the persistence store.
	 * @throws PersistenceException
	 *             in any case of a problem within the persistence.
	 */
	void remove(Collection<DescriptiveTask> c);

}
