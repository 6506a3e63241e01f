/*
 * Orders parameters by the natural order of the values returned by getId.
 */
package com.weltavex.core.base.query.comparator;

import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.query.RSPComparator;

/**
 * Sorting parameters by their keys
 * 
 *
 */
public class ParameterByKeyComparator extends RSPComparator<Parameter<?>> {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(Parameter<?> left, Parameter<?> right) {
		// Delegates entirely to the id's compareTo, so ordering and null handling follow the id's
		// type.
		return left.getId().compareTo(right.getId());
	}
}
