package com.weltavex.core.base.persistence.dao;

import com.weltavex.core.base.model.Script;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Full DAO for Script: writes, lookup by id, key set, count, full load, deleteAll and paging. An
 * unknown id yields null from getById. get(400, 200) returns the 401st to 600th script in storage
 * order, fewer near the end. size returns long, paging takes int. Null arguments should raise
 * NullPointerException, and every call belongs to the current RSP transaction.
 */
public interface ScriptDAO {

	/**
	 * Saves the object to the persistence store.
	 * 
	 * @param elem to store.
	 * @throws PersistenceException in case of problems within the persistence.
	 */
	void save(Script elem);

	/**
	 * Saves all the objects from the collection into the persistence store. This is
	 * more efficient in many cases.
	 * 
	 * @param c containing the objects to store.
	 * @throws PersistenceException in case of problems within the persistence.
	 */
	void save(Collection<Script> c);

	/**
	 * Updates the object in the persistence store.
	 * 
	 * @param elem to update.
	 * @throws PersistenceException in case of problems within the persistence.
	 */
	void update(Script elem);

	/**
	 * Updates all the objects in the the persistence store. This is more efficient
	 * in many cases because of less round trips to the database.
	 * 
	 * @param c containing the objects to update.
	 * @throws PersistenceException in case of problems within the persistence.
	 */
	void update(Collection<Script> c);

	/**
	 * Removes an object from the persistence.
	 * 
	 * @param elem to remove.
	 * @throws PersistenceException in any case of a problem within the persistence.
	 */
	void remove(Script elem);

	/**
	 * Removes all the objects in the collection. This is in many cases more
	 * efficient than single calls to the remove method of this DAO object.
	 * 
	 * @param c containing the elements to remove from the persistence store.
	 * @throws PersistenceException in any case of a problem within the persistence.
	 */
	void remove(Collection<Script> c);

	/**
	 * Returns the object with a given id.
	 * 
	 * @param id of the script.
	 * @return the Script or null if the id is not part of the store.
	 */
	Script getById(String id);

	/**
	 * Returns all script ids of this persistence store.
	 * 
	 * @return a set of Objects which are present in this persistence store.
	 * @see #getById(String)
	 */
	Set<String> getKeySet();

	/**
	 * @return the number of stored scripts
	 */
	long size();

	/**
	 * Returns all Scripts which are stored by this persistence store.
	 * 
	 * @return a list of elements.
	 */
	List<Script> getAll();

	/**
	 * Deletes all Scripts which are stored by this persistence store.
	 */
	void deleteAll();

	/**
	 * @param offset first script, e.g. 0
	 * @param limit  max. script count, e.g. 200
	 * @return all Scripts starting at offset and up to limit, ordered by their
	 *         storage
	 */
	List<Script> get(int offset, int limit);

}
