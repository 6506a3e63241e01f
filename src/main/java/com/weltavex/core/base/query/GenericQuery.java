package com.weltavex.core.base.query;

import com.weltavex.core.base.exception.RSPException;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Generic implementation for {@link RSPQuery}s. This query can be used with any
 * (selector) or without (navigator only) selectors. Furthermore, a generic
 * comparator can be used to sort the results.
 */
@Deprecated
public class GenericQuery<T> extends AbstractRSPQuery<T> {

	private static final long serialVersionUID = 1L;
	/** navigator used to get elements to query */
	private RSPNavigator<T> navigator;
	/** selector used to select elements */
	private RSPSelector<T> selector;
	/** comparator used to sort result */
	private Comparator<T> comparator;
	/** result of the query */
	private List<T> result;

	/**
	 * This leaves the navigator null, so setNavigator must be called before doQuery or doQuery
	 * ends in an RSPException.
	 */
	public GenericQuery() {
		// constructor needed for subclass
	}

	/**
	 * Constructor.
	 * 
	 * @param theNavigator
	 *            used to get elements to query
	 */
	public GenericQuery(RSPNavigator<T> theNavigator) {
		super();
		navigator = theNavigator;
	}

	/**
	 * @param theNavigator
	 *            used to get elements to query
	 * @param theSelector
	 *            used to select some elements from the queried ones
	 */
	public GenericQuery(RSPNavigator<T> theNavigator, RSPSelector<T> theSelector) {
		this(theNavigator);
		selector = theSelector;
	}

	/**
	 * @param theNavigator
	 *            used to get elements to query
	 * @param theSelector
	 *            used to select some elements from the queried ones
	 * @param theComparator
	 *            used to sort elements from queried/selected elements
	 */
	public GenericQuery(RSPNavigator<T> theNavigator, RSPSelector<T> theSelector, Comparator<T> theComparator) {
		this(theNavigator, theSelector);
		comparator = theComparator;
	}

	/** {@inheritDoc} */
	@Override
	public List<T> doQuery() {
		try {
			// With no selector, the navigator's own list is returned, and with a comparator it is
			// sorted in place.
			result = navigator.perform();
			if (selector != null)
				result = selector.selectFrom(result);
			if (comparator != null)
				Collections.sort(result, comparator);
		} catch (Exception ex) {
			// Any exception, a null navigator included, is rethrown as an RSPException, so the
			// return below runs only on success.
			handleException(ex);
		}
		return result;
	}

	/**
	 * Logs debug info and throws a new RSPException
	 * 
	 * @param ex
	 *            the exception object
	 */
	public void handleException(Exception ex) {
		logger.error(ex, ex);
		throw new RSPException("Query failed due to exception " + ex.getClass(), "rsp.query.failedDueException",
				"className", ex.getClass().getName(), ex);
	}

	/** {@inheritDoc} */
	@Override
	public List<T> getResult() {
		// Unlike the base class, this returns the list stored by the last doQuery without running
		// it again. It is null before the first run.
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void addSelector(RSPSelector<T> theSelector) {
		// Only one selector is allowed, so a second call throws instead of replacing the first.
		// Passing null leaves the slot free for a later call.
		if (selector != null) {
			RSPException ex = new RSPException("The selector is already set!", "rsp.message");
			ex.addProperty("message", "The selector is already set!");
			throw ex;
		}
		selector = theSelector;
	}

	/** NOT USED! {@inheritDoc} */
	@Override
	public void addANDSelector(RSPSelector<T> theSelector) {
		//no implementation here
	}
	
	/** NOT USED! {@inheritDoc} */
	@Override
	public void addORSelector(RSPSelector<T> theSelector) {
		//no implementation here
	}
	
	/** {@inheritDoc} */
	@Override
	public void setComparator(Comparator<T> theComparator) {
		// Comparator and navigator can be replaced at any time, with no such guard.
		comparator = theComparator;
	}

	/** {@inheritDoc} */
	@Override
	public void setNavigator(RSPNavigator<T> theNavigator) {
		navigator = theNavigator;
	}
}
