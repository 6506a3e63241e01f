package com.weltavex.core.base.query;

import com.weltavex.core.base.exception.RSPException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * More flexible implementation for {@link RSPQuery}s. Can be used with multiple
 * AND or/and OR selectors or no selectors.<br/><br/>
 * 
 * Same issues as MultySelectorBooleanAndQuery.<br/>
 * 
 */
public class MultiSelectorQuery<T> extends AbstractRSPQuery<T> {

	private static final long serialVersionUID = 1L;
	
	/** navigator used to get elements to query */
	private RSPNavigator<T> navigator;
	
	/** selector used to select elements */
	private List<RSPSelector<T>> andSelector;
	private List<RSPSelector<T>> orSelector;
	
	/** comparator used to sort result */
	private Comparator<T> comparator;
	
	/** result of the query */
	private List<T> result;

	/**
	 * Empty constructor.
	 */
	public MultiSelectorQuery() {
		andSelector = new ArrayList<RSPSelector<T>>();			
		orSelector = new ArrayList<RSPSelector<T>>();
		comparator = null;
		// This list is replaced with a fresh one at the start of each doQuery run.
		result = new ArrayList<>();
	}

	/**
	 * Constructor.
	 * 
	 * @param theNavigator
	 *            used to get elements to query
	 */
	public MultiSelectorQuery(RSPNavigator<T> theNavigator) {
		this();
		this.navigator = theNavigator;
	}

	/**
	 * @param theNavigator
	 *            used to get elements to query
	 * @param theComparator
	 *            used to sort result
	 */
	public MultiSelectorQuery(RSPNavigator<T> theNavigator, Comparator<T> theComparator) {
		this(theNavigator);
		this.comparator = theComparator;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<T> doQuery() {
		this.result = new ArrayList<>();
		// bulk query to reduce returnset 									
		try {
			// A null navigator ends in an RSPException through handleException.
			List<T> navigatorResults = this.navigator.perform();
			
			// an object is kept when all AND selectors and at least one OR selector select it
			for (T navigatorResult : navigatorResults)
			{
				// The AND check runs first, so OR selectors are asked only about objects that
				// passed every AND selector.
				if (andSelection(navigatorResult) && orSelection(navigatorResult))
					result.add(navigatorResult);
			}
			if (this.comparator != null) {
				// The sort covers the matches of this run.
				Collections.sort(this.result, this.comparator);
			}
		} catch (Exception ex) {
			handleException(ex);
		}
		return this.result;
	}
	
	/**
	 * Checks if the object is selected by all AND-selectors
	 */
	private boolean andSelection(T navigatorResult)
	{
		// With no AND selectors this loop is skipped and every object passes.
		for (RSPSelector<T> selector : andSelector) {
			if (!selector.select(navigatorResult))
				return false;
		}			
		return true;
	}
	
	/**
	 * If this method is finished, there were no or-selectors or
	 * the object is at only one minimum selected by one
	 * of the or-selectors.
	 */
	private boolean orSelection(T navigatorResult)
	{
		// result entry object is automatically selected if there is no or-selector
		if (orSelector.size() == 0)
			return true;
		// Stops at the first OR selector that selects the object.
		for (RSPSelector<T> selector : orSelector) 
		{
			if (selector.select(navigatorResult))
				return true;			
		}
		return false;		
	}

	/** {@inheritDoc} */
	@Deprecated
	@Override
	public void addSelector(RSPSelector<T> theSelector) {
		// Behaves exactly like addANDSelector.
		andSelector.add(theSelector);
	}

	/** {@inheritDoc} */
	@Override
	public void addANDSelector(RSPSelector<T> theSelector) {
		andSelector.add(theSelector);
	}	
	
	/** {@inheritDoc} */
	@Override
	public void addORSelector(RSPSelector<T> theSelector) {
		orSelector.add(theSelector);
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

	/** {@inheritDoc } */
	@Override
	public List<T> getResult() {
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
}
