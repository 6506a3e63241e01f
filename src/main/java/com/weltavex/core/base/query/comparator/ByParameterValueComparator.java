/*
 * Orders parameterized elements by the value of the parameter stored under a key chosen at
 * construction, using the values' own natural ordering. When either element lacks that parameter,
 * it logs a warning naming that element's locator and reports the pair as equal.
 */
package com.weltavex.core.base.query.comparator;

import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.query.RSPComparator;

/**
 * Sorting parameterized elements by parameter values
 * 
 *
 */
public class ByParameterValueComparator extends RSPComparator<ParameterizedElement> {

	private static final long serialVersionUID = 1L;

	private String key;

	public ByParameterValueComparator(String key) {
		this.key = key;
	}

	@Override
	public int compare(ParameterizedElement left, ParameterizedElement right) {
		// look up parameters
		Parameter<?> lp = left.getParameterBy(key);
		Parameter<?> rp = right.getParameterBy(key);

		// Each side is checked and logged separately, so a pair missing the key on both sides
		// produces two warnings.
		if (lp == null) {
			logger.warn("parameter with key " + key + " from " + left.getLocator().toString() + " is null");
		}
		if (rp == null) {
			logger.warn("parameter with key " + key + " from " + right.getLocator().toString() + " is null");
		}
		
		if (lp != null && rp != null) {
		
			// Raw Comparable casts let values of any parameter type be compared; values that are
			// not Comparable, or not comparable with each other, throw ClassCastException.
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Comparable l = (Comparable)lp.getValue();
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Comparable r = (Comparable)rp.getValue();
	
			return l.compareTo(r);
		} else {
			// A missing parameter counts as a tie, so sorting continues without it.
			return 0;
		}

		
	}

}
