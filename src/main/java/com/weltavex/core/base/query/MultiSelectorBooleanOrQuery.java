package com.weltavex.core.base.query;

import com.weltavex.core.base.exception.RSPException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * More flexible implementation for {@link RSPQuery}s. Can be used with multiple
 * selectors or no selectors.<br/>
 *
 * Same issues as MultySelectorBooleanAndQuery, and more:<br/>
 *
 * <ul>
 * <li>Logic executed on every result from the navigator; even if they are all
 * selected</li>
 * </ul>
 *
 * The above issues will need to be resolved before removing the
 * {@link Deprecated} annotation.
 */
@Deprecated
public class MultiSelectorBooleanOrQuery<T> extends AbstractRSPQuery<T> {

	private static final long serialVersionUID = 1L;
	/** navigator used to get elements to query */
	private RSPNavigator<T> navigator;
	/** selector used to select elements */
	private List<RSPSelector<T>> selectors;
	/** comparator used to sort result */
	private Comparator<T> comparator;
	/** result of the query */
	private List<T> result;

	/**
	 * Empty constructor.
	 */
	public MultiSelectorBooleanOrQuery() {
		selectors = new ArrayList<RSPSelector<T>>();
		comparator = null;
	}

	/**
	 * Constructor.
	 * 
	 * @param theNavigator
	 *            used to get elements to query
	 */
	public MultiSelectorBooleanOrQuery(RSPNavigator<T> theNavigator) {
		this();
		this.navigator = theNavigator;
	}

	/**
	 * @param theNavigator
	 *            used to get elements to query
	 * @param theComparator
	 *            used to sort result
	 */
	public MultiSelectorBooleanOrQuery(RSPNavigator<T> theNavigator,
			Comparator<T> theComparator) {
		this(theNavigator);
		this.comparator = theComparator;
	}

	/** {@inheritDoc} */
	@Override
	public List<T> doQuery() {
		try {
			// A new list on each run keeps results of an earlier run out of this one.
			result = new ArrayList<T>();
			List<T> allResultCandidates = this.navigator.perform();
			// the result objects will be returned when at least one selector selects them,
			// or all of them when no selector is set
			List<RSPSelector<T>> candidateOrSelectors = selectors;
			// The labelled continue moves to the next candidate after the first match, so each
			// object is added at most once and later selectors are not asked.
			OrSelect: for (T candidateObject : allResultCandidates)
			{
				// With no selectors every candidate is added to the result.
				if (candidateOrSelectors.isEmpty())
				{
					result.add(candidateObject);
					continue;
				}
				for (RSPSelector<T> candidateSelector : candidateOrSelectors)
				{
					if (candidateSelector.select(candidateObject))
					{
						result.add(candidateObject);
						continue OrSelect;
					}
				}
			}
			// Sorting touches only the new list, not the navigator's list.
			if (this.comparator != null)
				Collections.sort(result, this.comparator);
		} catch (Exception ex) {
			// This always throws, so the return below is reached only on success.
			handleException(ex);
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void addSelector(RSPSelector<T> theSelector) {
		// addSelector and addORSelector append to the same list, and addANDSelector is ignored.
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
		throw new RSPException("Query failed due to exception "
				+ ex.getClass(), "rsp.query.failedDueException", "className",
				ex.getClass().getName(), ex);
	}

	/** {@inheritDoc} */
	@Override
	public List<T> getResult() {
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void setNavigator(RSPNavigator<T> theNavigator) {
		this.navigator = theNavigator;
	}

	/** {@inheritDoc} */
	@Override
	public void setComparator(Comparator<T> theComparator) {
		this.comparator = theComparator;
	}

	/** NOT USED! {@inheritDoc} */
	@Override
	public void addANDSelector(RSPSelector<T> theSelector){
		//NO Implementation here
	}
	
	/** {@inheritDoc} */
	@Override
	public void addORSelector(RSPSelector<T> theSelector){
		selectors.add(theSelector);
	}
}
