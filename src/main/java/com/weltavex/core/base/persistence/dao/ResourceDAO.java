package com.weltavex.core.base.persistence.dao;

import com.weltavex.core.base.model.Resource;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Full DAO for Resource: writes plus getById, getKeySet, size, getAll, deleteAll and paging.
 * getById returns null when the id is not stored. get(0, 200) returns the first 200 resources in
 * storage order, or fewer if fewer exist. size is a long, while paging offsets are int. Null
 * arguments should raise NullPointerException; calls run inside the current RSP transaction.
 */
public interface ResourceDAO {

	/**
	 * Saves the object to the persistence store.
	 * 
	 * @param elem to store.
	 * @throws PersistenceException in case of problems within the persistence.
	 */
	void save(Resource elem);

	/**
	 * Saves all the objects from the collection into the persistence store. This is
	 * more efficient in many cases.
	 * 
	 * @param c containing the objects to store.
	 * @throws PersistenceException in case of problems within the persistence.
	 */
	void save(Collection<Resource> c);

	/**
	 * Updates the object in the persistence store.
	 * 
	 * @param elem to update.
	 * @throws PersistenceException in case of problems within the persistence.
	 */
	void update(Resource elem);

	/**
	 * Updates all the objects in the the persistence store. This is more efficient
	 * in many cases because of less roundtrips to the database.
	 * 
	 * @param c containing the objects to update.
	 * @throws PersistenceException in case of problems within the persistence.
	 */
	void update(Collection<Resource> c);

	/**
	 * Removes an object from the persistence.
	 * 
	 * @param elem to remove.
	 * @throws PersistenceException in any case of a problem within the persistence.
	 */
	void remove(Resource elem);

	/**
	 * Removes all the objects in the collection. This is in many cases more
	 * efficient than single calls to the remove method of this DAO object.
	 * 
	 * @param c containing the elements to remove from the persistence store.
	 * @throws PersistenceException in any case of a problem within the persistence.
	 */
	void remove(Collection<Resource> c);

	/**
	 * Returns the object with a given id.
	 * 
	 * @param id of the resource.
	 * @return the Resource or null if the id is not part of the store.
	 */
	Resource getById(String id);

	/**
	 * Returns all resource ids of this persistence store.
	 * 
	 * @return a set of Objects which are present in this persistence store.
	 * @see #getById(String)
	 */
	Set<String> getKeySet();

	/**
	 * @return the number of stored resources
	 */
	long size();

	/**
	 * Returns all Resources which are stored by this persistence store.
	 * 
	 * @return a list of elements.
	 */
	List<Resource> getAll();

	/**
	 * Deletes all Resources which are stored by this persistence store.
	 */
	void deleteAll();

	/**
	 * @param offset first resource, e.g. 0
	 * @param limit  max. resource count, e.g. 200
	 * @return all Resources starting at offset and up to limit, ordered by their
	 *         storage
	 */
	List<Resource> get(int offset, int limit);

}
