package com.weltavex.core.planning.policy.placement;

import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.planning.policy.workCalendar.AbstractCalendarPolicy;

/**
 * Adds work-calendar shifts and elongation to the parent's slot search. Without a calendar, it
 * defers to the parent.
 */
public class ExtendedProductionPlacement extends SimpleProductionPlacement {
	
    private static final long serialVersionUID = 1L;

	@Override
	protected TimeInterval allocateBackwardSlot(FloatState capacityState,Task task, Resource resource, TimeInterval horizon) {
		long durationL = this.duration;
		// Only a class whose simple name is exactly NoCalendar takes the parent path. Any other
		// calendar must be an AbstractCalendarPolicy, or the casts below throw.
		if (workCalendar.getClass().getSimpleName().equals("NoCalendar")) {
			// without a work calendar, we can simply use the code of the superclass.
			return super.allocateBackwardSlot(capacityState, task, resource,
					horizon);
		}

		// true, if the script found an allocation, false otherwise.
		boolean foundAllocation = false;
		
		// false, if the search process has overstepped the horizon
		boolean stillInHorizon = true;
		
		// the start time of the allocation
		long allocStartT = 0;
		
		// the end time of the allocation
		long allocEndT = 0;

		// This horizon is set to the horizon and shrinks in case of partial
		// allocations.
		TimeInterval horizonS = new TimeInterval(horizon.getLower(),
				horizon.getUpper());
		
		// This is the horizon in which we search for a free slot
		TimeInterval horizonForAllocation = null;
		
		// Get the end time.
		while (!foundAllocation && stillInHorizon) {
			// Uses the capacity state's own fixed-threshold interval search instead of a dynamic
			// bound.
			horizonForAllocation = capacityState.getBackwardInterval(
					horizonS, duration, quantity);
			if (horizonForAllocation == null) {
				return null;
			}

			// Set the time interval to be
			// substracted by the desired allocation.
			allocEndT = horizonForAllocation.getUpper();
			
			// Before searching for any material, we shift into non-working times
			
			allocEndT -= ((AbstractCalendarPolicy) workCalendar).getInitialShiftForBackwardSearch(workCalendarDefinition,allocEndT);
			
			// substract the spared times of end of allocation interval and compute the start time.
			allocStartT = allocEndT - (durationL + ((AbstractCalendarPolicy) workCalendar).getBackwardElongation(
				   workCalendarDefinition,
					allocEndT,durationL));

			// The horizon at which the allocation succeeds
			// must not intersect the texture!
			if (allocStartT >= horizonForAllocation.getLower())
				foundAllocation = true;

			// If the horizon of the allocation (on the time line!) is
			// smaller
			// than the original horizon of the search, stop the search.
			if (allocStartT < horizon.getLower()) {
				stillInHorizon = false;
			}

			// If the whole allocation failed, try once again before the
			// next texture element.
			if (!foundAllocation && stillInHorizon == true) {
				// The retry ends no later than the rejected interval's start. Example: interval
				// [100,200] with start 90 narrows the search to [lower,100].
				long newEndTime = Math.min(allocEndT, horizonForAllocation
						.getLower()); 
				horizonS = new TimeInterval(horizon.getLower(), newEndTime);
			}
		}

		// A fitting slot that starts before the horizon is still rejected.
		if (!foundAllocation || !stillInHorizon) {
			this.logger.info("unable to allocate a slot for task "
					+ task.getLocator().toString() + " on resource "
					+ resource.getId() + " in horizon " + horizon);
			return null;
		} else
			return new TimeInterval(allocStartT, allocEndT);
	}
	
	@Override
	protected TimeInterval allocateForwardSlot(FloatState capacityState,
			Task task, Resource resource, TimeInterval horizon) {
		long durationL = this.duration;

		if (workCalendar.getClass().getSimpleName().equals("NoCalendar")) {
			// without a work calendar, we can simply use the code of the superclass.
			return super.allocateForwardSlot(capacityState, task, resource,
					horizon);
		}

		// true, if the script found an allocation, false otherwise.
		boolean foundAllocation = false;
		
		// false, if the search process has overstepped the horizon
		boolean stillInHorizon = true;
		
		// the start time of the allocation
		long allocStartT = 0;
		
		// the end time of the allocation
		long allocEndT = 0;

		// This horizon is set to the horizon and shrinks in case of partial
		// allocations.
		TimeInterval horizonS = new TimeInterval(horizon.getLower(),
				horizon.getUpper());
		
		// This is the horizon in which we search for a free slot
		TimeInterval horizonForAllocation = null;
		
		// Get the start time.
		while (!foundAllocation && stillInHorizon) {
			// Null means no long enough interval remains, and the search fails without logging.
			horizonForAllocation = capacityState.getForwardInterval(horizonS, durationL, quantity);
			if (horizonForAllocation == null) {
				return null;
			}

			allocStartT = horizonForAllocation.getLower();
			
			allocStartT+=
				((AbstractCalendarPolicy) workCalendar).getInitialShiftForForwardSearch(workCalendarDefinition, allocStartT);
                        allocEndT 
			  = allocStartT
			     +durationL
			     +((AbstractCalendarPolicy) workCalendar).getForwardElongation(workCalendarDefinition, allocStartT,durationL);
			
			// The horizon at which the allocation succeeds
			// must not intersect the texture!
			if (allocEndT <=horizonForAllocation.getUpper())
				foundAllocation = true;

			// If the horizon of the allocation (on the time line!) is
			// smaller than the original horizon of the search, stop the search.
			if (allocEndT > horizon.getUpper()) {
				stillInHorizon = false;
			}

			// If the whole allocation failed, try once again
			// behind the next texture element.
			if (!foundAllocation && stillInHorizon == true) {
				// The retry starts no earlier than the rejected interval's end.
				long newStartTime = Math.max(allocStartT, horizonForAllocation
						.getUpper());
				horizonS = new TimeInterval(newStartTime, horizon.getUpper());
			}
		}

		if (!foundAllocation || !stillInHorizon) {
			this.logger.info("unable to allocate a slot for task "
					+ task.getLocator().toString() + " on resource "
					+ resource.getId());
			return null;
		} else
			return new TimeInterval(allocStartT, allocEndT);
	}
}
