/*
 * Orders parameterized elements in ascending order by the Integer value of the parameter stored
 * under one key, which is fixed at construction.
 */
package com.weltavex.core.base.query.comparator;

import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.IntegerParameter;
import com.weltavex.core.base.query.RSPComparator;

/**
 * Sorting parameterized elements by the values of integer parameters
 * 
 *
 */
public class ByIntegerParameterValueComparator extends RSPComparator<ParameterizedElement> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Looked up again on both elements in every comparison.
	 */
	private String key;
	
	public ByIntegerParameterValueComparator(String key) {
		this.key = key;
	}

	@Override
	public int compare(ParameterizedElement left, ParameterizedElement right) {
		// Both parameters under the key must be IntegerParameter instances with non-null values;
		// any other type throws ClassCastException, and a missing parameter or null value throws
		// when dereferenced.
		IntegerParameter lp = (IntegerParameter)left.getParameterBy(key);
		IntegerParameter rp = (IntegerParameter)right.getParameterBy(key); 
		Integer lv = lp.getValue();
		Integer rv = rp.getValue();
		return lv.compareTo(rv);
	}
	
	
}
