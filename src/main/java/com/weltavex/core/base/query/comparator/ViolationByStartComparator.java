/*
 * Orders violations by ascending start time, so a violation that starts earlier sorts first.
 */
package com.weltavex.core.base.query.comparator;

import com.weltavex.core.base.model.violations.AbstractViolation;
import com.weltavex.core.base.query.RSPComparator;

/**
 * Sorting violations by start
 * 
 *
 */
public class ViolationByStartComparator extends RSPComparator<AbstractViolation> {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(AbstractViolation left, AbstractViolation right) {
		long l = left.getStart();
		long r = right.getStart();
		// Explicit comparisons avoid the overflow that subtracting two longs could cause; equal
		// starts return 0 and tie.
		if (l<r) return -1;
		if (l==r) return 0;
		return 1;
	}

}
