package com.weltavex.core.base.query.comparator;

import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.query.RSPComparator;

/**
 * Sorting {@link Workflow}s by their date.
 * Allowed sequential order (lowest date first)
 * 
 *
 */
public class WorkflowByDateComparator extends RSPComparator<Workflow> {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(Workflow left, Workflow right) {
		long l = left.getDate();
		long r = right.getDate();
		if (l < r) {
			return -1;
		} else if (l > r) {
			return 1;
		} else { 
			return 0;
		}
	}

}
