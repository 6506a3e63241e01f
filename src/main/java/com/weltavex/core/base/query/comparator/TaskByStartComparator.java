/*
 * Orders tasks by ascending start time, so an earlier-starting task sorts first.
 */
package com.weltavex.core.base.query.comparator;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.query.RSPComparator;

/**
 * Sorting tasks by their start times
 * 
 *
 */
public class TaskByStartComparator extends RSPComparator<Task> {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(Task left, Task right) {
		long l = left.getStart();
		long r = right.getStart();
		// Explicit comparisons avoid overflow from subtracting longs; starts 5 and 9 give -1.
		if (l<r) return -1;
		if (l==r) return 0;
		return 1;
	}

}
