package com.weltavex.core.planning.policy.placement;

import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.FloatValue;
import com.weltavex.core.base.model.stateVariable.StateValue;
import com.weltavex.core.planning.policy.CalendarPolicy;
import com.weltavex.core.planning.policy.PlacementResult;
import com.weltavex.core.planning.policy.workCalendar.AbstractCalendarPolicy;

import java.util.Iterator;
import java.util.List;

/**
 * Production placement that measures free capacity against a time-varying bound instead of a fixed
 * level. The bound is read from the resource's "Capacity-Bound" state. Calendar handling follows
 * the parent's forward and backward slot search.
 */
public class DynamicBoundProductionPlacement extends ExtendedProductionPlacement {
	
	private static final long serialVersionUID = 1L;

	/** Name of the capacityBoundState state variable. Used to obtain capacityBoundState state variable from resource. */
	public static final String CAPACITYBOUND_STATE_KEY = "Capacity-Bound";

	/** The capacityBoundState state variable */
	protected FloatState capacityBoundState;

	/** The origin of the planning horizon. */
	protected static long TIME_ZERO = 0;

	/** The farthest end of the planning horizon. */
	protected static long TIME_MAX = Long.MAX_VALUE;

	/** A dummy state value is used in case the iterators run outsite the range of values. */
	private FloatValue dummy = new FloatValue(null, TIME_MAX, 0);

	/**
	 * Extends the super class place method by allocating the needed material of this resource in the capacityBoundState state variable.
	 */
	@Override
	public PlacementResult place(Task task, 
			                     Resource resource,
                            TimeInterval horizon, 
                            String dir, 
                            CalendarPolicy workCalendar,
                            WorkCalendar workCalendarDefinition) {
		
		// Runs before anything below reads the inherited duration and quantity fields.
		evaluateObjectives(task);
	
		// Determine the facts of the task and its needed resource.
		this.workCalendar = workCalendar;
		// Stored in fields because the slot search methods read the calendar from fields rather
		// than from parameters.
		this.workCalendarDefinition = workCalendarDefinition;
		String taskTypeInternalName = task.getType();
		// Any direction other than exactly "forward" searches backward, including the same word in
		// other case. A null dir throws here.
		boolean isForward = dir.equals("forward");
		
		TimeInterval horizonForAllocation = horizon;
			
		// Obtain the capacity state variable associated with the resource.
		FloatState capacityState = getFloatState(resource, "Capacity");
		
		// Obtain the capacityBoundState state variable associated with the resource.
		capacityBoundState = 
				           getFloatState(resource, CAPACITYBOUND_STATE_KEY);
		// Stays null only when the slot search of a "Use" task fails. Every other task type always
		// gets a slot.
		TimeInterval slot = null;
		
		// Depending on the type of task wrt. resource usage and search direction,
		// do the slot allocation.
		if (taskTypeInternalName.equals("Use")) {
			
			// If the time horizon is too short to put this kind of task inside...
			if (horizon.getUpper() - horizon.getLower() < duration) {
				// Only "Use" tasks are checked against the horizon length. For example, horizon
				// [100,150] with duration 60 fails at once with code 2.
				String debugText = "Placement failed for "
						+ task.getLocator()
						+ " in horizon "
						+ horizon.toString()
						+ ".";
				return new DefaultPlacementResult(
						             PlacementResult.FAILURE, debugText);
			}

			// Allocate a slot using a forward or backward search strategy,
			// depending on the forward/backward flag set above.
			if (isForward) {
				slot = allocateForwardSlot(capacityState, task, resource,
						                   horizonForAllocation);
			} else {
				slot = allocateBackwardSlot(capacityState, task, resource,
						                    horizonForAllocation);
			}
		} else {
			// If the task is a "free" task, do not allocate a slot.
			if (isForward) {
				// Tasks other than "Use" take no capacity. They get a zero-length slot at the
				// horizon edge the search starts from: the lower bound going forward, the upper
				// bound going backward.
				slot = new TimeInterval(horizon.getLower(), horizon.getLower());
			} else {
				slot = new TimeInterval(horizon.getUpper(), horizon.getUpper());
			}
		}

		// If a slot has been allocated, create a placement result for it.
		PlacementResult result;
		if (slot != null) {
			long lower = slot.getLower();
			long upper = slot.getUpper();
			// Code 0 marks success and code 2 failure in this class. The reported quantity is the
			// inherited field, not something derived from the slot.
			result = new DefaultPlacementResult(PlacementResult.SUCCESS);
			
			result.setStart(lower);
			result.setEnd(upper);
                        result.setQuantity(quantity);
			result.setResource(resource);
			
		} else {
			
			// Placement failed.
			String debugText = "Placement failed for "
					+ task.getLocator()
					+ " in horizon "
					+ horizonForAllocation.toString()
					+ ".";
			result = new DefaultPlacementResult(PlacementResult.FAILURE,
													debugText);
		}
		return result;
	}
	
	/**
	 * Backward search with the work calendar. It finds the latest interval where capacity stays
	 * above the bound minus quantity, shifts its end out of non-working time, and reaches back by
	 * duration plus calendar elongation. If that does not fit inside the interval, it retries
	 * earlier. Returns null on failure.
	 */
	@Override
	protected TimeInterval allocateBackwardSlot(FloatState capacityState,
			                                    Task task, Resource resource, TimeInterval horizon) {
		long durationL = this.duration;
		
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
			// The quantity is passed as the percentage that is subtracted from the bound.
			horizonForAllocation = 
				dynamicBoundBackwardInterval(capacityState,
				capacityBoundState,
				horizonS, duration, quantity);
			
			// Null means no long enough interval remains, and the search fails without logging.
			if (horizonForAllocation == null) {
				return null;
			}

			// Set the time interval to be
			// substracted by the desired allocation.
			allocEndT = horizonForAllocation.getUpper();
			
			// Before searching for any material, we shift into non-working times
			long initialShift = ((AbstractCalendarPolicy) workCalendar).getInitialShiftForBackwardSearch(workCalendarDefinition,allocEndT);
			
			// Unlike the parent, there is no NoCalendar shortcut, so any calendar that is not an
			// AbstractCalendarPolicy throws ClassCastException. Example: interval end 200, shift
			// 20 and elongation 15 for duration 50 give a slot of [115,180].
			allocEndT -= initialShift;
			
			// Get the start time.
			allocStartT = allocEndT - (durationL + ((AbstractCalendarPolicy) workCalendar).getBackwardElongation(workCalendarDefinition,
					                                    allocEndT,durationL));

			// The horizon at which the allocation succeeds
			// must not intersect the texture!
			if (allocStartT >= horizonForAllocation.getLower())
				foundAllocation = true;

			// If the horizon of the allocation (on the time line!) is
			// smaller
			// than the original horizon of the search, stop the search.
			if (allocStartT < horizon.getLower()) {
				// This also rejects a slot that fit its interval but starts before the horizon.
				stillInHorizon = false;
			}

			// If the whole allocation failed, try once again before the
			// next texture element.
			if (!foundAllocation && stillInHorizon == true) {
				// The next pass ends no later than the rejected interval's start. Example:
				// interval [100,200] with allocStartT 90 narrows the search to [lower,100].
				long newEndTime = Math.min(allocEndT, horizonForAllocation
						.getLower()); 
				horizonS = new TimeInterval(horizon.getLower(), newEndTime);
			}
		}

		// Either flag alone is enough to fail, so a fitting slot that leaves the horizon is still
		// rejected.
		if (!foundAllocation || !stillInHorizon) {
			this.logger.info("unable to allocate a slot for task "
					+ task.getLocator().toString() + " on resource "
					+ resource.getId() + " in horizon " + horizon);
			return null;
		} else
			return new TimeInterval(allocStartT, allocEndT);
	}
	
	/**
	 * Forward mirror of the backward search. It shifts the interval start out of non-working time,
	 * then extends by duration plus calendar elongation, and retries after the interval until the
	 * slot fits or passes the horizon's upper bound.
	 */
	@Override
	protected TimeInterval allocateForwardSlot(FloatState capacityState,
			                                   Task task, Resource resource, TimeInterval horizon) {
		long durationL = this.duration;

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
			horizonForAllocation = dynamicBoundForwardInterval(capacityState,
					capacityBoundState,
				    horizonS, durationL, quantity);
			
			if (horizonForAllocation == null) {
				return null;
			}

			// Get the start time of the determined horizon
			long materialStartTime = horizonForAllocation.getLower();

			// Compute everything within the work calendar
			allocStartT = materialStartTime;
			allocStartT+=((AbstractCalendarPolicy) workCalendar).getInitialShiftForForwardSearch(workCalendarDefinition, allocStartT);
                        // Example: interval start 100, shift 10, duration 50 and elongation 20
                        // give a slot of [110,180].
                        allocEndT = allocStartT+durationL+((AbstractCalendarPolicy) workCalendar).getForwardElongation(workCalendarDefinition, allocStartT,durationL);
			
			// The horizon at which the allocation succeeds
			// must not intersect the texture!
			if (allocEndT <=horizonForAllocation.getUpper())
				foundAllocation = true;

			// If the horizon of the allocation (on the time line!) is
			// smaller
			// than the original horizon of the search, stop the search.
			if (allocEndT > horizon.getUpper()) {
				stillInHorizon = false;
			}

			// If the whole allocation failed, try once again behind the
			// next texture element.
			if (!foundAllocation && stillInHorizon == true) {
				// The next pass starts no earlier than the rejected interval's end.
				long newStartTime = Math.max(allocStartT, horizonForAllocation
						.getUpper());
				horizonS = new TimeInterval(newStartTime, horizon.getUpper());
			}
		}

		// A slot ending after the horizon is rejected even if it fit its interval.
		if (!foundAllocation || !stillInHorizon) {
			this.logger.info("unable to allocate a slot for task "
					+ task.getLocator().toString() + " on resource "
					+ resource.getId());
			return null;
		} else
			return new TimeInterval(allocStartT, allocEndT);
	}
	
    //regarding capacity boundState 
	protected TimeInterval  dynamicBoundBackwardInterval(FloatState capacityState, 
			                         FloatState capacityBoundState, 
			                         TimeInterval horizon,
			                         long duration, 
			                         double percentage) {
		// Get lower and upper bound of the horizon.
		long lower = horizon.getLower();
		long upper = horizon.getUpper();

		// An inverted horizon yields null before any state is read. A percentage of zero returns
		// the whole horizon, and a duration of zero uses the single-point search.
		if (upper < lower) {
			return null;
		}

		// Handle a percentage of zero as a special case.
		if (percentage == 0)
			return new TimeInterval(lower, upper);

		// Handle a duration of zero as a special case.
		if (duration == 0)
			return getLatestDynamicEnd(capacityState,
												capacityBoundState, horizon,
												percentage);

		// Initialize the current start becomes equal to upper and the current
		// end of the last potential found interval.
		long currentStart = upper;
		long currentEnd = upper;

		boolean stillInHorizon = true;
		// Walks back over the step changes of both states. It stops at the horizon's lower bound,
		// at time zero, or once a run of at least duration is found.
		while (currentStart >= lower && currentStart >= TIME_ZERO
				&& stillInHorizon) {
			// Get capacity and capcityBound at upper bound of the horizon.
			FloatValue capacityValue = (FloatValue) capacityState
					.getValueAt(currentStart - 1);
			// Values are read just before currentStart, so a step that begins exactly at
			// currentStart is not used for the span before it.
			FloatValue boundValue = (FloatValue) capacityBoundState
					.getValueAt(currentStart - 1);

			// We check whether the evaluated capacity is grater than then
			// dynamic bound of capacity.
			// Note since capacityBound is step-wise constant, the next time
			// point at which capacity and the capacityBoundState diverges is either
			// the time of the next StateValue of capacity or capacityBoundState.
			// We set nextTime to the maximum of this two values.
			long nextTime = Math.max(capacityValue.getTime(), boundValue
					.getTime());

			// The test is strict within the state precision. Example: bound 10 with percentage 3
			// needs capacity above 7.
			if (capacityValue.isGreaterPrecision(boundValue
					.getValue()
					- percentage)) {
				// Check whether we already have found an interval of sufficient
				// duration. If yes, stop the iteration.
				if (currentEnd - duration >= currentStart) {
					stillInHorizon = false;
					continue;
				} 
				// Otherwise we set the currentStart to nextTime. If the
				// current interval is already sufficently long, the next
				// iteration will stop the search.
				// Note that if nextTime--bace of equality of bounds and values
				// both change times at nextTime--
				// is equal to currentStart,
				// the iteration becomes stuck and runs forever.
				// To prevent this case, we set currentEnd to nextTIme as well.
				// After completing the current iteration, the current interval
				// either has been sufficently longs (and hence the iteration
				// ends) or
				// it has been shortened to zero length.
				currentEnd = nextTime;
				// Moving both ends to nextTime keeps the loop from sticking when nextTime equals
				// currentStart.
				currentStart = nextTime;
				continue;

			} else {
				// If the values are not below the bound,
				// we start a new potential interval after nextTime.
				currentStart = nextTime;
			}
		}
		// After having iterated through the horizon,
		// we check whether the found interval is sufficiently long.
		// If the interval is already smaller than the minumum duration,
		// no further shortening of the interval by extending the current
		// interval is possible.
		if (currentEnd - duration < lower)
			return null;

		else
			return new TimeInterval(currentStart, currentEnd);
	}
		
	/**
	 * Zero-duration backward case. It walks back from upper while capacity exceeds the bound minus
	 * percentage. It returns a zero-length interval at the first time that fails, or null if that
	 * time lies before lower.
	 */
	protected TimeInterval  getLatestDynamicEnd(FloatState capacityState,
									FloatState capacityBound, TimeInterval interv,
									double percentage) {
		long evaluateTime;
		long endTime;
		long minStartT = 0;
		long lower = interv.getLower();
		long upper = interv.getUpper();
		endTime = upper;

		// get capacity and capacityBound at upper bound of the interval
		// the capacityaboveMinimum is to ensure that the capacity is grater as the threshold.
		FloatValue evaluateValue = (FloatValue) capacityState.getValueAt(endTime);
		FloatValue boundValue = (FloatValue) capacityBound.getValueAt(endTime);
		// the loop until the capacity is grater as the threshold.
		while (endTime >= lower
				&& (endTime >= TIME_ZERO)
				&& evaluateValue.isGreaterPrecision(boundValue.getValue() - percentage)) {
			evaluateTime = evaluateValue.getTime();
			long bndTime = boundValue.getTime();
			long nextTime = Math.max(evaluateTime, bndTime);
			// Taking endTime - 1 as a ceiling forces at least one unit of progress per pass, so
			// the loop ends even when both states change exactly at endTime.
			endTime = Math.min(nextTime, endTime - 1);
			
			// Only the state whose current step no longer covers endTime is read again.
			if (endTime < evaluateTime)
				evaluateValue = (FloatValue) capacityState.getValueAt(endTime);
			if (endTime < bndTime)
				boundValue = (FloatValue) capacityBound.getValueAt(endTime);

		}
		if (endTime >= lower) {
			minStartT = endTime;
			return new TimeInterval(minStartT, minStartT);
		}
		return null;
	}
		
	protected TimeInterval  dynamicBoundForwardInterval(FloatState capacityState, 
			                        FloatState capacityBoundState, 
			                        TimeInterval horizon,
			                        long duration, 
			                        double percentage) {
		// Get lower and upper bound of the horizon.
		long lower = horizon.getLower();
		long upper = horizon.getUpper();

		if (lower > upper) {
			return null;
		}

		// Handle a percentage of zero as a special case.
		if (percentage == 0.0)
			return new TimeInterval(lower, upper);

		// Handle a duration of zero as a special case.
		if (duration == 0)
			return getEarliestDynamicStart(capacityState,
					                    this.capacityBoundState, horizon,
					                    percentage);

		long currentStart = lower;
		long currentEnd = lower;

		// State values of capacity and capacityBound at the start of the horizon
		FloatValue valueCapacity = (FloatValue) capacityState.getValueAt(currentStart);
		FloatValue capacityBoundAt = (FloatValue) capacityBoundState.getValueAt(currentEnd);

		// The tails list upcoming change points of each state. They are merged below in time
		// order.
		List capacityStates = capacityState.getValueTail(currentStart);
		List capacityBoundStates = capacityBoundState.getValueTail(currentStart);
		Iterator itCapacity = capacityStates.iterator();
		Iterator itCapacityBound = capacityBoundStates.iterator();

		FloatValue stateCapacity;

		// An empty tail becomes the dummy at TIME_MAX, so the min at nextTime picks the other
		// state.
		if (itCapacity.hasNext()) {
			stateCapacity = (FloatValue) itCapacity.next();
		} else
			stateCapacity = dummy;

		FloatValue stateCapacityBound;

		if (itCapacityBound.hasNext()) {
			stateCapacityBound = (FloatValue) itCapacityBound.next();
		} else
			stateCapacityBound = dummy;

		// The result is rejected if the run starts too late to fit duration before upper. For
		// example, upper 500 with duration 60 rejects any start after 440.
		long nextTime = 0;
		boolean stillInHorizon = true;

		// The loop ends once a state has run out of changes, or when a long enough run is found.
		while (valueCapacity != dummy && capacityBoundAt != dummy
				&& stillInHorizon) {
			nextTime = Math.min(stateCapacity.getTime(), stateCapacityBound
					.getTime());

			if (valueCapacity.isGreaterPrecision(capacityBoundAt
					.getValue()
					- percentage)) {
				if (duration <= currentEnd - currentStart) {
					stillInHorizon = false;
					continue;
				} else {
					currentEnd = nextTime;
					currentStart = nextTime;
				}
			} else {
				currentEnd = nextTime;
			}

			// Advance the iteration over the state values:
			// If the capacity value changes before the capacityBound value,
			// advance only the capacity.
			// If the capacityBound value changes before the capacity value,
			// advance only the capacityBound.

			if (stateCapacity.getTime() < stateCapacityBound.getTime()) {
				// Only capacity changes first, so the bound value is kept.
				valueCapacity = stateCapacity;

				if (itCapacity.hasNext())
					stateCapacity = (FloatValue) itCapacity.next();
				else
					stateCapacity = dummy;

			} else if (stateCapacity.getTime() > stateCapacityBound.getTime()) {
				capacityBoundAt = stateCapacityBound;

				if (itCapacityBound.hasNext())

					stateCapacityBound = (FloatValue) itCapacityBound.next();

				else
					stateCapacityBound = dummy;

				continue;
			}

			// Both state variables change at nextTime.
			// Set the next value in both state variables and goto a new
			// iteration.

			else {
				valueCapacity = stateCapacity;

				if (itCapacity.hasNext())
					stateCapacity = (FloatValue) itCapacity.next();
				else
					stateCapacity = dummy;

				capacityBoundAt = stateCapacityBound;

				if (itCapacityBound.hasNext())
					stateCapacityBound = (FloatValue) itCapacityBound.next();
				else
					stateCapacityBound = dummy;
			}
		}

		// We arrived at the end of texture and not the exit condition wasn't
		// achieved.
		if (currentStart > upper - duration || currentStart == TIME_MAX)
			return null;
		else
			return new TimeInterval(currentStart, currentEnd);
	}
	
	/**
	 * Zero-duration forward case. It returns the first change point at which capacity no longer
	 * exceeds the bound minus percentage, or null if that point is after upper.
	 */
	protected TimeInterval getEarliestDynamicStart(FloatState capacityState,
			FloatState capacityBound, TimeInterval interv, double percentage) {
		long startTime;
		// If no change point is ever taken, tPoint stays at the earliest upcoming change, or at
		// TIME_MAX when both tails are empty. TIME_MAX yields null.
		long tPoint = 0;
		long lower = interv.getLower();
		long upper = interv.getUpper();
		startTime = lower;

		// Get capacity and capacityBound at lower bound of the interval
		// the capacityDifferenceMaximum is to ensure that the capacity is grater as the threshold.
		FloatValue evaluateValue = (FloatValue) capacityState.getValueAt(startTime);
		FloatValue boundValue = (FloatValue) capacityBound.getValueAt(startTime);

		// This compares against the bound minus percentage, like the loop below, and returns
		// lower without scanning.
		if (evaluateValue.isSmallerEqualPrecision(boundValue
				.getValue() - percentage))
			return new TimeInterval(startTime, startTime);

		// compute the next time when capacity changes
		List capacityStates = capacityState.getValueTail(startTime);
		List capacityBoundStates = capacityBound.getValueTail(startTime);
		Iterator itCapacity = capacityStates.iterator();
		Iterator itCapacityBound = capacityBoundStates.iterator();

		FloatValue stateCapacity;

		if (itCapacity.hasNext()) {
			stateCapacity = (FloatValue) itCapacity.next();
		} else
			stateCapacity = dummy;

		FloatValue stateCapacityBound;

		if (itCapacityBound.hasNext()) {
			stateCapacityBound = (FloatValue) itCapacityBound.next();
		} else
			stateCapacityBound = dummy;

		// Now stateCapacity is the next point in time capacity changes
		// and stateCapacityBound is the next point in time the capacityBound changes.
		tPoint = Math
				.min(stateCapacity.getTime(), stateCapacityBound.getTime());

		// the loop until the capacity is grater as the threshold.
		while ((stateCapacity != dummy || stateCapacityBound != dummy)
				&& evaluateValue.isGreaterPrecision(boundValue
						.getValue()
						- percentage)) {

			// Merge step: advance whichever state changes earlier, or both when they change
			// together.
			if (stateCapacity.getTime() < stateCapacityBound.getTime()) {
				// if the point in time where the capacity changes next is
				// before the point in time where the capacityBound changes
				// next time.
				tPoint = stateCapacity.getTime();
				evaluateValue = stateCapacity;

				if (itCapacity.hasNext())
					stateCapacity = (FloatValue) itCapacity.next();
				else
					stateCapacity = dummy;

			} else if (stateCapacity.getTime() > stateCapacityBound.getTime()) {
				tPoint = stateCapacityBound.getTime();
				boundValue = stateCapacityBound;

				if (itCapacityBound.hasNext())
					stateCapacityBound = (FloatValue) itCapacityBound.next();
				else
					stateCapacityBound = dummy;

			} else {
				// the point in time where the capacity changes next is
				// the same as the point in time where the capacityBound changes
				// next time.
				tPoint = stateCapacity.getTime();
				evaluateValue = stateCapacity;

				if (itCapacity.hasNext())
					stateCapacity = (FloatValue) itCapacity.next();
				else
					stateCapacity = dummy;
				boundValue = stateCapacityBound;

				if (itCapacityBound.hasNext())
					stateCapacityBound = (FloatValue) itCapacityBound.next();
				else
					stateCapacityBound = dummy;
			}
		}
		// the found point in time does not lie within the horizon
		if (tPoint > upper || tPoint == TIME_MAX
				|| evaluateValue.isGreaterPrecision(boundValue.getValue() - percentage))
			return null;
		else
			return new TimeInterval(tPoint, tPoint);
	}

}
