/*
 * Orders parameters by ascending sort index.
 */
package com.weltavex.core.base.query.comparator;

import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.query.RSPComparator;

/**
 * Sorting parameters by their sort indices
 * 
 *
 */
public class ParameterByIndexComparator extends RSPComparator<Parameter<?>> {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(Parameter<?> left, Parameter<?> right) {
		int l = left.getSortIndex();
		int r = right.getSortIndex();
		// Compares the ints explicitly: indices 3 and 1 return 1, so the parameter with index 1
		// comes first, and equal indices tie at 0.
		if (l > r) {
			return 1;
		} else if (l < r) {
			return -1;
		} else {
			return 0;
		}
	}
}
