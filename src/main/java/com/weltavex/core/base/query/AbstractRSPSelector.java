package com.weltavex.core.base.query;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Some definitions and rules that apply to all RSPSelectors
 * 
 * @param <T> The Type of elements at a RSP selection.
 */
public abstract class AbstractRSPSelector<T> implements RSPSelector<T> {

	private static final long serialVersionUID = 1L;
	/**
	 * The logger is registered under the interface name, not under this class.
	 */
	protected static final Logger logger = Logger
			.getLogger(RSPSelector.class);
	/** the result of the selection (a list of selected objects) */
	protected List<T> result = new ArrayList<T>();

	/**
	 * Forces subclasses to implement the select-Method. This will be executed
	 * once per object. In this method is inserted the selection.
	 *
	 * @param objectToMatch the object
	 * @return true : object is selected. false : object is deleted.
	 */
	@Override
	abstract public boolean select(T objectToMatch);

	/**
	 * Starts selection process for a list of objects. All selected objects will
	 * be returned.
	 *
	 * @param objectsWithStringAttributes list of objects to match
	 * @return list of selected objects
	 */
	@Override
	public List<T> selectFrom(List<T> objectsWithStringAttributes) {
		// This local list hides the protected result field, which this method neither reads nor
		// fills. Input order is kept and duplicates stay.
		List<T> result = new ArrayList<T>();
		// An empty input gives an empty list; a null input throws NullPointerException.
		for (T t : objectsWithStringAttributes) {
			if (select(t)) {
				result.add(t);
			}
		}
		return result;
	}
}
