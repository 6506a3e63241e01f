package com.weltavex.core.base.query;

import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * @param <T> The Type of elements at a RSP query.
 */
public abstract class AbstractRSPQuery<T> implements RSPQuery<T> {
	private static final long serialVersionUID = 1L;
	protected static Logger logger = Logger
			.getLogger(AbstractRSPQuery.class);

	/**
	 * The privilege name is the RSPQuery class name, shared by all queries.
	 */
	@Override
	public String getPrivilegeName() {
		// Every query returns this same privilege name, so privilege checks can tell queries apart
		// only by the value from getPrivilegeValue.
		return RSPQuery.class.getName();
	}
	
	/**
	 * @return the name of the implementation of the query
	 */
	@Override
	public Object getPrivilegeValue() {
		// The runtime class name, so each subclass gets its own privilege value without overriding
		// this method.
		return getClass().getName();
	}
	/**
	 * Forces subclasses to implement this method to perform the query.
	 */
	@Override
	abstract public List<T> doQuery();

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * Performs the query again on every call.
	 * </p>
	 */
	@Override
	public List<T> getResult() {
		// Nothing is cached here, so every call repeats the navigator and selector work.
		return doQuery();
	}

	/**
	 * If you don't use a navigator in your Implementation,
	 * so you don't must implement this method.
	 */
	@Override
	public void setNavigator(RSPNavigator<T> navigator) {
	}

	/**
	 * If you don't use a selector in your Implementation,
	 * so you don't must implement this method.
	 */
	@Deprecated
	@Override
	public void addSelector(RSPSelector<T> selector) {
	}

	/**
	 * If you don't use a AND-selector in your implementation,
	 * so you don't have to implement this method.
	 */
	@Override
	public void addANDSelector(RSPSelector<T> selector) {
	}
	
	/**
	 * If you don't use a OR-selector in your implementation,
	 * so you don't have to implement this method.
	 */
	@Override
	public void addORSelector(RSPSelector<T> selector) {
	}
	
	/**
	 * If you don't use a Comperator in your Implementation,
	 * so you don't must implement this method.
	 */
	@Override
	public void setComparator(Comparator<T> comparator) {
	}
}
