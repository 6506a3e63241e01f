/*
 * Orders parameterized elements by the natural order of the values returned by getType.
 */
package com.weltavex.core.base.query.comparator;

import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.query.RSPComparator;

/**
 * Sorting parameterized elements by their types
 * 
 *
 */
public class ParameterizedElementByTypeComparator extends RSPComparator<ParameterizedElement> {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(ParameterizedElement left, ParameterizedElement right) {
		// Elements of the same type tie at 0, so a stable sort keeps their existing relative
		// order.
		return left.getType().compareTo(right.getType());
	}
}
