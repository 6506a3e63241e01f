package com.weltavex.core.base.query.comparator;

import com.weltavex.core.base.model.AgentObject;
import com.weltavex.core.base.query.RSPComparator;

/**
 * Sorting model elements by their names
 * 
 *
 * @param <T>
 * 		Model element to compare
 */
public class ByNameComparator<T extends AgentObject> extends RSPComparator<T> {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(T left, T right) {
		return left.getName().compareTo(right.getName());
	}

}
