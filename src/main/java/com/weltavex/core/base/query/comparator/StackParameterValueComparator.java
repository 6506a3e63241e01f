/*
 * Orders parameters by the string form of their values, so ordering is lexicographic even for
 * numbers.
 */
package com.weltavex.core.base.query.comparator;

import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.query.RSPComparator;

/**
 * Sorting stacked parameters by their values
 * 
 *
 */
public class StackParameterValueComparator extends RSPComparator<Parameter<?>> {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(Parameter<?> left, Parameter<?> right) {
		// Comparing strings means values 10 and 9 sort as "10" before "9", since '1' precedes '9'.
		return left.getValueAsString().compareTo(right.getValueAsString());
	}

}
