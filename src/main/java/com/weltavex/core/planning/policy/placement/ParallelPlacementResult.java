/*
 * Groups per-element placement results into one result that spans them in time. The full
 * constructor pairs each workflow element with the result at the same list index in a map, and
 * widens start and end to the earliest start and latest end among those results. The two shorter
 * constructors start with an empty map.
 */
package com.weltavex.core.planning.policy.placement;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.planning.policy.PlacementResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A placement result that holds a collection of sub-results, one for each
 * workflow element, and spans the earliest start and latest end of them.
 */
public class ParallelPlacementResult extends DefaultPlacementResult {
	private static final long serialVersionUID = 1L;
	
	/** The placement result for each task in the composition */
	Map<WorkflowElement,PlacementResult> placements;

	public ParallelPlacementResult(int code) {
		super(code);	
		placements = new HashMap<WorkflowElement,PlacementResult>();
	}

	public ParallelPlacementResult(int code, String comment) {
		super(code, comment);
		placements = new HashMap<WorkflowElement,PlacementResult>();
	}
	
	public ParallelPlacementResult(int code, String comment, ArrayList<WorkflowElement> tasks, ArrayList<PlacementResult> placements) {
		super(code, comment);
		this.placements = new HashMap<WorkflowElement,PlacementResult>(2*tasks.size());
		
		// The two lists are paired by index, so differing sizes throw before any entry is stored.
		if (placements.size() != tasks.size()) {
			throw new RSPException("ParallelPlacementResult failed becasuse list of tasks differs from list of placement results!", 
					"rsp.planning.parallelPlacement.sizemismatch", "tasks", Integer.toString(tasks.size()), "placements", Integer.toString(placements.size()));
		}
		
		// Seeding with the first result keeps the inherited defaults out of the minimum and
		// maximum, and with no results the inherited start and end stay as they are; for example,
		// results spanning 5..20 and 3..12 give start 3 and end 20.
		long s = placements.isEmpty() ? getStart() : placements.get(0).getStart();
		long e = placements.isEmpty() ? getEnd() : placements.get(0).getEnd();
		
		for (int i = 0; i < placements.size(); i++) {
			WorkflowElement task = tasks.get(i);
			PlacementResult p = placements.get(i);
			
			long s2 = p.getStart();
			long e2 = p.getEnd();
			
			if (s2 < s) {
				s = s2;
			}
			
			if (e2 > e) {
				e = e2;
			}
			
			// A duplicate element keeps only the result stored last, though every result's times
			// still count toward the span.
			this.placements.put(task, p);			
		}
		
		setStart(s);
		setEnd(e);		
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
	
	/**
	 * Returns the field itself, so changes a caller makes to the map show up in this result.
	 */
	public Map<WorkflowElement,PlacementResult> getPlacements() {
		return placements;
	}
}
