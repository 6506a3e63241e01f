package com.weltavex.core.base.query;

import com.weltavex.core.base.exception.RSPException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * More flexible implementation for {@link RSPQuery}s. Can be used with multiple
 * selectors or no selectors.<br/><br/>
 * 
 * This class has several issues:<br/>
 * 
 * <ul>
 * <li>The purpose of this class cannot be discerned from its name alone. What
 * are we MultiSelecting for?</li>
 * <li>Not sure if the usage of selectors is the right way to go about
 * implementing a Query. A selector should only return true or false based on the
 * search values passed and not execute the entire query when it is instantiated.</li>
 * <li>This class is strictly not thread safe as it stored intermediate results
 * <li>
 * </ul>
 * 
 * The above issues will need to be resolved before removing the
 * {@link Deprecated} annotation.
 *
 */
@Deprecated
public class MultiSelectorBooleanAndQuery<T> extends AbstractRSPQuery<T> {

	private static final long serialVersionUID = 1L;
	/**
	 * Navigator used to get elements to query
	 */
	private RSPNavigator<T> navigator;
	/**
	 * Selector used to select elements
	 */
	private List<RSPSelector<T>> selectors;
	/**
	 * Comparator used to sort result
	 */
	private Comparator<T> comparator;
	/**
	 * Result of the query
	 */
	private List<T> result;

	/**
	 * Empty constructor.
	 */
	public MultiSelectorBooleanAndQuery() {
		// With no selectors added, doQuery returns the navigator's list unfiltered.
		selectors = new ArrayList<RSPSelector<T>>();
		comparator = null;
	}

	/**
	 * Constructor.
	 * 
	 * @param theNavigator
	 *            used to get elements to query
	 */
	public MultiSelectorBooleanAndQuery(RSPNavigator<T> theNavigator) {
		this();
		this.navigator = theNavigator;
	}

	/**
	 * @param theNavigator
	 *            used to get elements to query
	 * @param theComparator
	 *            used to sort result
	 */
	public MultiSelectorBooleanAndQuery(RSPNavigator<T> theNavigator, Comparator<T> theComparator) {
		this(theNavigator);
		this.comparator = theComparator;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<T> doQuery() {
		
		// start with all
		
		try {
			// bulk query to reduce queryset 
			this.result = this.navigator.perform();

			// each selector narrows the result of the previous one
			for (RSPSelector<T> selector : selectors) {
				// Selectors run in the order they were added, each on the previous output, so an
				// object survives only if every selector keeps it. For example, with 10
				// candidates, the first selector keeps 6 and the second sees only those 6.
				this.result = selector.selectFrom(result);
			}

			if (this.comparator != null) {
				// This sorts the last step's list in place, which is the navigator's own list when
				// there are no selectors.
				Collections.sort(this.result, this.comparator);
			}
		} catch (Exception ex) {
			// This always throws, so execution never falls through to the return below after a
			// failure.
			handleException(ex);
		}
		return this.result;
	}

	/**
	 * Adds a new selector for this query
	 * 
	 * @param theSelector
	 */
	@Override
	public void addSelector(RSPSelector<T> theSelector) {
		// addSelector and addANDSelector both append to the same list, while addORSelector does
		// nothing here.
		selectors.add(theSelector);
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

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<T> getResult() {
		// Returns the stored list without querying. It is null before the first doQuery.
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setNavigator(RSPNavigator<T> theNavigator) {
		this.navigator = theNavigator;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setComparator(Comparator<T> theComparator) {
		this.comparator = theComparator;
	}

	/** {@inheritDoc} */
	@Override
	public void addANDSelector(RSPSelector<T> theSelector) {
		selectors.add(theSelector);
	}
	
	/** NOT USED! {@inheritDoc} */
	@Override
	public void addORSelector(RSPSelector<T> theSelector) {
		//no implementation in this class	
	}
}
