package com.weltavex.core.base.persistence.dao;

import com.weltavex.core.base.model.Activity;

import java.util.Collection;

/**
 * Write-only DAO for Activity: it saves, updates and removes, but has no lookup, count or paging
 * method. The collection variants apply the same operation to every element in one call. Per the
 * PersistenceHandler notes, null arguments should raise NullPointerException, and all calls belong
 * to the current RSP transaction.
 */
public interface ActivityDAO {

	/**
	 * Saves the object to the persistence store.
	 * 
	 * @param elem
	 *            to store.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void save(Activity elem);

	/**
	 * Saves all the objects from the collection into the persistence store. This is
	 * more efficient in many cases.
	 * 
	 * @param c
	 *            containing the objects to store.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void save(Collection<Activity> c);

	/**
	 * Updates the object in the persistence store.
	 * 
	 * @param elem
	 *            to update.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void update(Activity elem);

	/**
	 * Updates all the objects in the the persistence store. This is more efficient
	 * in many cases because of less roundtrips to the database.
	 * 
	 * @param c
	 *            containing the objects to update.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void update(Collection<Activity> c);

	/**
	 * Removes an object from the persistence.
	 * 
	 * @param elem
	 *            to remove.
	 * @throws PersistenceException
	 *             in any case of a problem within the persistence.
	 */
	void remove(Activity elem);

	/**
	 * Removes all the objects in the collection. This is in many cases more
	 * efficient than single calls to the remove method of this DAO object.
	 * 
	 * @param c
	 *            containing the elements to remove from the persistence store.
	 * @throws PersistenceException
	 *             in any case of a problem within the persistence.
	 */
	void remove(Collection<Activity> c);

}
