package com.weltavex.core.base.query.comparator;

import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.query.RSPComparator;

/**
 * Sorting model elements derived from the model element agent object by their 
 * id
 * 
 *
 * @param <T>
 * 		Model element to compare
 */
public class ByIdComparator<T extends IAgentObject> extends RSPComparator<T> {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(T left, T right) {
		return left.getId().compareTo(right.getId());
	}	
}
