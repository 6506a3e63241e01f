package com.weltavex.core.base.persistence.dao;

import com.weltavex.core.base.model.Workflow;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Full DAO for Workflow with two extra partial writes: updateState stores only the state, and
 * storeNewTime is a separate entry point beside update. getById returns null for an unknown id,
 * and getKeySet lists the ids it accepts. get(0, 200) returns at most the first 200 workflows in
 * storage order. size returns long while paging takes int offsets. Null arguments should raise
 * NullPointerException, and calls belong to the current RSP transaction.
 */
public interface WorkflowDAO {

	/**
	 * Saves the object to the persistence store.
	 * 
	 * @param elem
	 *            to store.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void save(Workflow elem);

	/**
	 * Saves all the objects from the collection into the persistence store. This is
	 * more efficient in many cases.
	 * 
	 * @param c
	 *            containing the objects to store.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void save(Collection<Workflow> c);

	/**
	 * Updates the object in the persistence store.
	 * 
	 * @param elem
	 *            to update.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void update(Workflow elem);

	/**
	 * Updates all the objects in the the persistence store. This is more efficient
	 * in many cases because of less roundtrips to the database.
	 * 
	 * @param c
	 *            containing the objects to update.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void update(Collection<Workflow> c);

	/**
	 * Removes an object from the persistence.
	 * 
	 * @param elem
	 *            to remove.
	 * @throws PersistenceException
	 *             in any case of a problem within the persistence.
	 */
	void remove(Workflow elem);

	/**
	 * Removes all the objects in the collection. This is in many cases more
	 * efficient than single calls to the remove method of this DAO object.
	 * 
	 * @param c
	 *            containing the elements to remove from the persistence store.
	 * @throws PersistenceException
	 *             in any case of a problem within the persistence.
	 */
	void remove(Collection<Workflow> c);

	/**
	 * Updates only the state of the given workflow.
	 * @param wf
	 */
	void updateState(Workflow wf);

	/**
	 * Returns the object with a given id.
	 * 
	 * @param id
	 *            of the workflow.
	 * @return the Workflow or null if the id is not part of the store.
	 */
	Workflow getById(String id);

	/**
	 * Returns all workflow ids of this persistence store.
	 * 
	 * @return a set of Objects which are present in this persistence store.
	 * @see #getById(String)
	 */
	Set<String> getKeySet();

	/**
	 * @return the number of stored workflows
	 */
	long size();

	/**
	 * Returns all Workflows which are stored by this persistence store.
	 * 
	 * @return a list of elements.
	 */
	List<Workflow> getAll();

	/**
	 * Deletes all Workflows which are stored by this persistence store.
	 */
	void deleteAll();

	/**
	 * @param offset
	 *            first workflow, e.g. 0
	 * @param limit
	 *            max. workflow count, e.g. 200
	 * @return all Workflows starting at offset and up to limit, ordered by their
	 *         storage
	 */
	List<Workflow> get(int offset, int limit);

	void storeNewTime(Workflow wf);

}
