package com.weltavex.core.base.persistence.dao;

import com.weltavex.core.base.model.WorkCalendar;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Full DAO for WorkCalendar: writes plus getById, getKeySet, size, getAll, deleteAll and paging.
 * getById returns null for an id not in the store, and getKeySet holds the ids getById accepts.
 * get(200, 200) returns the 201st to 400th calendar in storage order, fewer near the end. size is
 * long while offsets are int. Null arguments should raise NullPointerException; every call runs
 * inside the current RSP transaction.
 */
public interface WorkCalendarDAO {

	/**
	 * Saves the object to the persistence store.
	 * 
	 * @param elem
	 *            to store.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void save(WorkCalendar elem);

	/**
	 * Saves all the objects from the collection into the persistence store. This is
	 * more efficient in many cases.
	 * 
	 * @param c
	 *            containing the objects to store.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void save(Collection<WorkCalendar> c);

	/**
	 * Updates the object in the persistence store.
	 * 
	 * @param elem
	 *            to update.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void update(WorkCalendar elem);

	/**
	 * Updates all the objects in the the persistence store. This is more efficient
	 * in many cases because of less roundtrips to the database.
	 * 
	 * @param c
	 *            containing the objects to update.
	 * @throws PersistenceException
	 *             in case of problems within the persistence.
	 */
	void update(Collection<WorkCalendar> c);

	/**
	 * Removes an object from the persistence.
	 * 
	 * @param elem
	 *            to remove.
	 * @throws PersistenceException
	 *             in any case of a problem within the persistence.
	 */
	void remove(WorkCalendar elem);

	/**
	 * Removes all the objects in the collection. This is in many cases more
	 * efficient than single calls to the remove method of this DAO object.
	 * 
	 * @param c
	 *            containing the elements to remove from the persistence store.
	 * @throws PersistenceException
	 *             in any case of a problem within the persistence.
	 */
	void remove(Collection<WorkCalendar> c);

	/**
	 * Returns the object with a given id.
	 * 
	 * @param id
	 *            of the workCalendar.
	 * @return the WorkCalendar or null if the id is not part of the store.
	 */
	WorkCalendar getById(String id);

	/**
	 * Returns all workCal ids of this persistence store.
	 * 
	 * @return a set of objects which are present in this persistence store.
	 * @see #getById(String)
	 */
	Set<String> getKeySet();

	/**
	 * @return the number of stored workCalendars
	 */
	long size();

	/**
	 * Returns all WorkCalendars which are stored by this persistence store.
	 * 
	 * @return a list of elements.
	 */
	List<WorkCalendar> getAll();

	/**
	 * Deletes all WorkCalendars which are stored by this persistence store.
	 */
	void deleteAll();

	/**
	 * @param offset
	 *            first workCal, e.g. 0
	 * @param limit
	 *            max. workCal count, e.g. 200
	 * @return all WorkCalendars starting at offset and up to limit, ordered by their
	 *         storage
	 */
	List<WorkCalendar> get(int offset, int limit);

}
