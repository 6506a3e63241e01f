package com.weltavex.core.base.persistence.dao;

import com.weltavex.core.base.model.Order;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Full DAO for Order: besides writes it reads by id, lists keys, counts, loads all and pages.
 * getById returns null for an unknown id. get(200, 200) returns the 201st to 400th order in
 * storage order, fewer near the end. size returns long while get takes int offsets. updateState
 * writes only the state, not the order's inner structure. Null arguments should raise
 * NullPointerException; calls belong to the current RSP transaction.
 */
public interface OrderDAO {

	/**
	 * Saves the object to the persistence store.
	 * 
	 * @param elem to store.
	 * @throws PersistenceException in case of problems within the persistence.
	 */
	void save(Order elem);

	/**
	 * Saves all the objects from the collection into the persistence store. This is
	 * more efficient in many cases.
	 * 
	 * @param c containing the objects to store.
	 * @throws PersistenceException in case of problems within the persistence.
	 */
	void save(Collection<Order> c);

	/**
	 * Updates the object in the persistence store.
	 * 
	 * @param elem to update.
	 * @throws PersistenceException in case of problems within the persistence.
	 */
	void update(Order elem);

	/**
	 * Updates all the objects in the the persistence store. This is more efficient
	 * in many cases because of less roundtrips to the database.
	 * 
	 * @param c containing the objects to update.
	 * @throws PersistenceException in case of problems within the persistence.
	 */
	void update(Collection<Order> c);

	/**
	 * Removes an object from the persistence.
	 * 
	 * @param elem to remove.
	 * @throws PersistenceException in any case of a problem within the persistence.
	 */
	void remove(Order elem);

	/**
	 * Removes all the objects in the collection. This is in many cases more
	 * efficient than single calls to the remove method of this DAO object.
	 * 
	 * @param c containing the elements to remove from the persistence store.
	 * @throws PersistenceException in any case of a problem within the persistence.
	 */
	void remove(Collection<Order> c);

	/**
	 * Updates the state of the given order. This allows to update the objects state
	 * directly without updating the inner structure of the order.
	 * 
	 * @param order
	 */
	void updateState(Order order);

	/**
	 * Returns the object with a given id.
	 * 
	 * @param id of the order.
	 * @return the Order or null if the id is not part of the store.
	 */
	Order getById(String id);

	/**
	 * Returns all order ids of this persistence store.
	 * 
	 * @return a set of Objects which are present in this persistence store.
	 * @see #getById(String)
	 */
	Set<String> getKeySet();

	/**
	 * @return the number of stored orders
	 */
	long size();

	/**
	 * Returns all Orders which are stored by this persistence store.
	 * 
	 * @return a list of elements.
	 */
	List<Order> getAll();

	/**
	 * Deletes all Orders which are stored by this persistence store.
	 */
	void deleteAll();

	/**
	 * @param offset first order, e.g. 0
	 * @param limit  max. order count, e.g. 200
	 * @return all Orders starting at offset and up to limit, ordered by their
	 *         storage
	 */
	List<Order> get(int offset, int limit);

}
