/*
 * Orders activities by ascending end time, so an activity that ends earlier sorts before one that
 * ends later.
 */
package com.weltavex.core.base.query.comparator;

import com.weltavex.core.base.model.Activity;
import com.weltavex.core.base.query.RSPComparator;

/**
 * Sorting the model element activity by end time
 * 
 *
 */
public class ActivityByEndComparator extends RSPComparator<Activity> {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(Activity left, Activity right) {
		long l = left.getEnd();
		long r = right.getEnd();
		// Explicit comparisons avoid the overflow that subtracting two longs could cause; ends 5
		// and 9 give -1.
		if (l<r) return -1;
		if (l==r) return 0;
		return 1;
	}

}
