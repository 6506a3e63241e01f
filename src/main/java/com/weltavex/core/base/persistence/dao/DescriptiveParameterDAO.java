package com.weltavex.core.base.persistence.dao;

import com.weltavex.core.base.model.DescriptiveParameter;

import java.util.Collection;

/**
 * Write-only DAO for DescriptiveParameter: save, update and remove exist for single objects and
 * for collections, but nothing reads back, counts or pages. The collection forms batch the same
 * operation. As the PersistenceHandler notes require, null arguments should end in
 * NullPointerException, and calls run inside the current RSP transaction.
 */
public interface DescriptiveParameterDAO {

	/**
	 * Saves the object to the persistence store.
	 * 
	 * @param elem
	 *            to store.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void save(DescriptiveParameter elem);

	/**
	 * Saves all the objects from the collection into the persistence store. This is
	 * more efficient in many cases.
	 * 
	 * @param c
	 *            containing the objects to store.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void save(Collection<DescriptiveParameter> c);

	/**
	 * Updates the object in the persistence store.
	 * 
	 * @param elem
	 *            to update.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void update(DescriptiveParameter elem);

	/**
	 * Updates all the objects in the the persistence store. This is more efficient
	 * in many cases because of less roundtrips to the database.
	 * 
	 * @param c
	 *            containing the objects to update.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void update(Collection<DescriptiveParameter> c);

	/**
	 * Removes an object from the persistence.
	 * 
	 * @param elem
	 *            to remove.
	 * @throws PersistenceException
	 *             in any case of a problem within the persistence.
	 */
	void remove(DescriptiveParameter elem);

	/**
	 * Removes all the objects in the collection. This is in many cases more
	 * efficient than single calls to the remove method of this DAO object.
	 * 
	 * @param c
	 *            containing the elements to remove from the persistence store.
	 * @throws PersistenceException
	 *             in any case of a problem within the persistence.
	 */
	void remove(Collection<DescriptiveParameter> c);

}
