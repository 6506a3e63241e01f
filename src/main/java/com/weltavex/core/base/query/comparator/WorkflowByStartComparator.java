package com.weltavex.core.base.query.comparator;

import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.query.RSPComparator;

/**
 * Sorting {@link Workflow}s by their start times.
 * Allowed sequential order (lowest start time first)
 * 
 *
 */
public class WorkflowByStartComparator extends RSPComparator<Workflow> {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(Workflow left, Workflow right) {
		long l = left.getStart();
		long r = right.getStart();
		if (l < r) {
			return -1;
		} else if (l > r) {
			return 1;
		} else { 
			return 0;
		}
	}

}
