/*
 * Orders activities by ascending start time, so an activity that starts earlier sorts before one
 * that starts later.
 */
package com.weltavex.core.base.query.comparator;

import com.weltavex.core.base.model.Activity;
import com.weltavex.core.base.query.RSPComparator;

/**
 * Sorting the model element activity by start time 
 * 
 *
 */
public class ActivityByStartComparator extends RSPComparator<Activity> {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(Activity left, Activity right) {
		long l = left.getStart();
		long r = right.getStart();
		// Explicit comparisons avoid the overflow that subtracting two longs could cause; starts 9
		// and 5 give 1.
		if (l<r) return -1;
		if (l==r) return 0;
		return 1;
	}

}
