package com.weltavex.core.base.query;

import ch.eitchnet.privilege.model.Restrictable;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

/**
 * Interface that should be implemented or subclassed by all queries. The RSPQuery
 * resembles one abstract way to access a limited set of RSPObjects from a RSPQuerySource.
 * This excludes a certain generality but allows to apply the correct way to access the instances.
 */
public interface RSPQuery<T> extends Serializable, Restrictable {

	/**
	 * Performs the query to obtain the elements of the query.
	 *
	 * @return the list of results for the query, may be an empty list
	 */
	List<T> doQuery();

	/**
	 * Returns the elements of the query.
	 *
	 * @return the list of results for the query, may be an empty list
	 */
	List<T> getResult();

	/**
	 * Sets the navigator needed to get elements to query when necessary.
	 *
	 * @param navigator
	 */
	void setNavigator(RSPNavigator<T> navigator);

	/**
	 * Adds a selector to select the results from the query. It's not allowed to
	 * add a selector when another one is already set. If no selector is set,
	 * all elements are returned from the query.
	 *
	 * @deprecated use addANDSelector instead
	 * @param selector
	 */
	@Deprecated
    void addSelector(RSPSelector<T> selector);

	/**
	 * Adds a selector. This selector selects the elements of the result of the query. 
	 * the selectors are linked from AND.
	 */	
	void addANDSelector(RSPSelector<T> theSelector);
	
	/**
	 * Adds a selector. This selector selects the elements of the result of the query. 
	 * the selectors are linked from OR.
	 */	
	void addORSelector(RSPSelector<T> theSelector);	
	
	/**
	 * Sets the comparator needed to sort the results of the query before it
	 * returns them.
	 *
	 * @param comparator
	 */
	void setComparator(Comparator<T> comparator);
}
