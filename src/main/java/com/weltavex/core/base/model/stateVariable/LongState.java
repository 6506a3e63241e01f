package com.weltavex.core.base.model.stateVariable;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.query.comparator.OperatorComparator;
import com.weltavex.core.base.query.comparator.StateChangeComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.dom4j.Element;

/**
 * A state variable over Long values whose history is kept in values as one stored value per change
 * time, each holding the state from that time until the next change. Bounds are inclusive and
 * default to the full long range.
 */
public class LongState extends AbstractStateVariable<Long> {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts with the full long range as bounds; getCopy builds on this constructor.
	 */
	protected LongState() {
		lowerBound= Long.MIN_VALUE;
		upperBound= Long.MAX_VALUE;
	}

	public LongState(String id, String name) {
		setId(id);
		setName(name);
		lowerBound=Long.MIN_VALUE;
		upperBound=Long.MAX_VALUE;
	}

	public LongState(String id, String name, String uom,
			String interpretation) {
		setId(id);
		setName(name);
		setUom(uom);
		setInterpretation(interpretation);
		lowerBound=Long.MIN_VALUE;
		upperBound=Long.MAX_VALUE;
	}

	// ***************************create a copy of this object**********
	@Override
	public LongState getCopy() {
		LongState copy = new LongState();
		super.deepCopy(copy);
		for (Iterator<StateValue<Long>> iter = values.iterator(); iter
				.hasNext();) {
			LongValue element = (LongValue) iter.next();
			// Each value is rebuilt with the copy as its owner, so later changes to the copy's
			// values do not reach this state's values.
			LongValue value = new LongValue(copy, element.getTime(),
					element.getValue());
			copy.add(value);
		}
		return copy;
	}

	@Override
	public void addOperator(Operator<Long> operator) {
		addValue(operator);
		if (RSPContainerHelper.hasIntrinsicInfinispanSupport()) {
			RSPContainerHelper.getResourceMap(true).updateEntry(this.getParent());
		}

	}

	/**
	 * Removal is applied as an addition of the negated value at the same time, so it undoes
	 * addOperator through the same addValue path.
	 */
	@Override
	public void removeOperator(Operator<Long> operator) {
		addValue(new LongChange(operator.getStateVariableId(), operator
				.getTime(), -operator.getValue()));
		if (RSPContainerHelper.hasIntrinsicInfinispanSupport()) {
			RSPContainerHelper.getResourceMap(true).updateEntry(this.getParent());
		}
	}

	/*
	 * addValue(Operator operator)
	 * 
	 * Description: - updates the values set (the state of the element at
	 * each point of time; there can only be one such value for one point of
	 * time)
	 * 
	 * how it works: - the value valid at the operator time is looked up - if
	 * it has the same time, the difference is added to it (and it is removed
	 * if it then duplicates its predecessor) - if not, a new value holding the
	 * found value plus the difference is added - afterwards all later values
	 * are shifted by the difference
	 */
	void addValue(Operator<Long> operator) {
		// Example: values {0:5, 10:8} and +2 at time 4 add 4:7 here, and updateValueTail then
		// lifts 10:8 to 10:10.
		long actualTime = operator.getTime();
		long difference = operator.getValue();

		synchronized (values) {
			LongValue floorValue;
			floorValue = (LongValue) getValueAt(actualTime);			
			/* a value already exists at this time */
			if (floorValue.getTime() == actualTime) {
				/* check if values needs to be removed or updated */
  			    floorValue.addToValue(difference);
				if (!duplicateValue(floorValue)) {
					if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
						RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(floorValue);
					}
				} else {
					values.remove(floorValue);
					if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
						RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().remove(floorValue);
					}
				}
				/* no value exists at this time yet */
			} else {
				LongValue newValue = new LongValue(this);
				newValue.setTime(actualTime);
				// The new value continues from the value in force just before actualTime, so the
				// history before it keeps its meaning.
				newValue.setValue(floorValue.getValue() + difference);
				if (!duplicateValue(newValue)) {
					add(newValue);
					if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
						RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(newValue);
					}
				}
			}
		}
		/* update the value of the elements after the operation time */
		updateValueTail(operator);
		if (RSPContainerHelper.hasIntrinsicInfinispanSupport()) {
			RSPContainerHelper.getResourceMap(true).updateEntry(this.getParent());
		}
	}

	/**
	 * Applies a sorted series in one pass. Each stored value gets the sum of all operators at or
	 * before its time. Example: values {0:5} with +2@5 and +3@10 give {0:5, 5:7, 10:10}.
	 */
	@Override
	public void addOperatorSeries(SortedSet<Operator<Long>> operatorSeries)
			throws RSPException {
		int size = operatorSeries.size();
		// An empty series is rejected rather than ignored, which also covers removeOperatorList
		// with an empty list.
		if (size == 0) {
			throw new RSPException(
					"Error in LongState.AddOperatorSeries: $something contains no values!",
					"rsp.null", "something", operatorSeries.toString());
		}

		if (size == 1) {
			addOperator(operatorSeries.first());

		} else if (size > 1) {
			Iterator<Operator<Long>> iter = operatorSeries.iterator();
			Operator<Long> current = iter.next();
			Operator<Long> prev;
			// Only the value of this accumulator is used; it carries the running sum of the
			// operators already passed.
			LongValue intervalAddition = new LongValue(null, 0, 0);
			synchronized (values) {
				/* 1. insert a change with no value if it does not exist */
				insertStateIfMissingAtTime(current.getTime());

				/* 2. compute the value between every interval */
				while (iter.hasNext()) {
					// Each interval [prev, current) gets the sum up to and including prev;
					// checkForLast puts a value at current.time holding the pre-addition level,
					// which the next round then raises.
					prev = current;
					current = iter.next();
					intervalAddition.addToValue(prev.getValue());
					intervalValueChange(intervalAddition, prev.getTime(),
							current.getTime(), true);
				}
				// After the loop the accumulator holds the sum of the whole series, applied from
				// the last operator time onward.
				intervalAddition.addToValue(current.getValue());
				/* 3. apply the accumulated value from the last element on */
				long lastTime = Math.max(values.last().getTime(), current
						.getTime());
				// subSet excludes its upper limit, so one past the latest time is needed to reach
				// the last stored value. At Long.MAX_VALUE the increment is skipped so it cannot
				// wrap.
				if (lastTime < Long.MAX_VALUE) {
					lastTime++;
				}
				// No closing value is inserted here: the total stays in force to the end of the
				// history.
				intervalValueChange(intervalAddition, current.getTime(),
						lastTime, false);

			}
		}
		if (RSPContainerHelper.hasIntrinsicInfinispanSupport()) {
			RSPContainerHelper.getResourceMap(true).updateEntry(this.getParent());
		}
	}

	/*
	 * If no value exists at changeTime, a value holding the previous value is
	 * added to the "values" set at changeTime.
	 */
	private void insertStateIfMissingAtTime(long changeTime) {
		// The query value has no owner; it is only used to position tailSet at changeTime.
		LongValue tempQueryLongValue = new LongValue(null, changeTime, 0);
		SortedSet<StateValue<Long>> tempSet = values
				.tailSet(tempQueryLongValue);
		// Adds a value only if none exists exactly at changeTime. This guarantees the first
		// interval of addOperatorSeries is never empty, so elements.last() in intervalValueChange
		// has an element.
		if (tempSet.isEmpty() || tempSet.first().getTime() > changeTime) {
			LongValue toAddValue = new LongValue(this);
			toAddValue.setTime(changeTime);
			toAddValue.setValue(previousElement(toAddValue).getValue());
			add(toAddValue);
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
				RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(toAddValue);
			}
		}
		if (RSPContainerHelper.hasIntrinsicInfinispanSupport()) {
			RSPContainerHelper.getResourceMap(true).updateEntry(this.getParent());
		}
	}

	/*
	 * Adds the given value to every StateValue between lowTime (inclusive) and
	 * upTime (exclusive). If checkForLast=true and no value exists at upTime, a
	 * value at upTime is added that undoes the addition. If the first value of
	 * the interval then duplicates its predecessor, it is removed.
	 */

	private void intervalValueChange(StateValue<Long> upValue, long lowTime,
			long upTime, boolean checkForLast) {
		/*
		 * 1. find the elements that belong in that interval
		 */
		LongValue tempLowQueryValue = new LongValue(null, lowTime, 0);
		LongValue tempUpQueryValue = new LongValue(null, upTime, 0);
		// elements is a live view of values between the two times, so changes through it are
		// changes to values.
		SortedSet<StateValue<Long>> elements = values.subSet(tempLowQueryValue,
				tempUpQueryValue);

		/* 2. update the addition in the elements found of _values */
		if (upValue.getValue() != 0) {
			// With a zero addition the elements stay as they are and nothing is saved.
			for (StateValue<Long> stateValue : elements) {
				stateValue.addValue(upValue);

				/* update _values in the DB */
				if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
					RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(stateValue);
				}
			}
		}
		/*
		 * 3. check if the upper time limit exists and if not, add a value
		 * there without the addition
		 */
		if (checkForLast) {
			SortedSet<StateValue<Long>> lastElement = values
					.tailSet(tempUpQueryValue);
			if (lastElement.isEmpty()
					|| lastElement.first().getTime() > upTime) {
				// The last element of the interval minus the addition is the level in force before
				// the change. Example: last element 7 after adding 2 gives a closing value of 5 at
				// upTime. The new value lies at upTime and so stays outside elements.
				Long subValue = elements.last().getValue() - upValue.getValue();
				LongValue newIntervalEndValue = new LongValue(this);
				newIntervalEndValue.setTime(upTime);
				newIntervalEndValue.setValue(subValue);
				add(newIntervalEndValue);
				/* update _values in the DB */
				if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
					RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(newIntervalEndValue);
				}
			}
		}

		/*
		 * 4. check if the lowerBound limit time exist and if it should be
		 * removed
		 */
		if (!elements.isEmpty()) {
			// Only the first element can have become equal to its predecessor, since every element
			// in the interval moved by the same amount.
			StateValue<Long> firstElement = elements.first();
			if (duplicateValue(firstElement)) {
				values.remove(firstElement);
				if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
					RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().remove(firstElement);
				}
			}
		}
		if (RSPContainerHelper.hasIntrinsicInfinispanSupport()) {
			RSPContainerHelper.getResourceMap(true).updateEntry(this.getParent());
		}
	}

	/*
	 * getValueHead(long) retrieves a list with all the state values up to and
	 * inclusive time = addTime, sorted increasingly by time
	 * 
	 * param: long with the upper time limit
	 * 
	 * return: the head of _values up to and including the element that has
	 * time=addTime
	 */

	@Override
	public List<StateValue<Long>> getValueHead(long addTime) {
		// Querying at addTime + 1 makes headSet, which excludes its limit, include a value at
		// exactly addTime. Example: addTime 10 queries at 11 and keeps 10.
		LongValue tempQueryValue = new LongValue(this);
		tempQueryValue.setTime(addTime + 1);
		List<StateValue<Long>> tail = null;
		synchronized (values) {
			SortedSet<StateValue<Long>> sortedTail = values
					.headSet(tempQueryValue);
			// The view is copied under the lock so callers can walk the list without holding it.
			tail = new ArrayList<StateValue<Long>>(sortedTail);
		}
		return tail;
	}

	@Override
	public List<StateValue<Long>> getValueTail(long addTime) {
		List<StateValue<Long>> tail = null;
		synchronized (values) {
			LongValue tempQueryValue = new LongValue(this);
			// Querying at addTime + 1 makes the tail start strictly after addTime; a value at
			// addTime is left out.
			tempQueryValue.setTime(addTime + 1);
			SortedSet<StateValue<Long>> sortedTail = values
					.tailSet(tempQueryValue);
			tail = new ArrayList<StateValue<Long>>(sortedTail);
		}
		return tail;
	}

	/*
	 * updateValueTail(operator) adds the operator value to each element of
	 * _values after the operator time
	 * 
	 * param: Operator with the time and the value of the operation
	 */

	private void updateValueTail(Operator<Long> operator) {
		// Only values strictly after the operator time are shifted; the value at that time was
		// already handled in addValue.
		long operationTime = operator.getTime();
		long difference = operator.getValue();
		LongValue tempQueryValue = new LongValue(this);
		tempQueryValue.setTime(operationTime + 1);
		synchronized (values) {
			SortedSet<StateValue<Long>> sortedTail = values
					.tailSet(tempQueryValue);
			for (Iterator<StateValue<Long>> iter = sortedTail.iterator(); iter
					.hasNext();) {
				LongValue element = (LongValue) iter.next();
				element.setValue(element.getValue() + difference);

				/* update _values in DB */
				if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
					try {
						RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(element);
					} catch (Exception e) {
						logger.error(e, e);
						// The first failed save stops the loop. Values earlier in the tail, and
						// this element itself, have already been changed in memory.
						throw new RSPException(
								"Could not update the persistent value $value on state value $stateValue ! \n"
										+ "error cause: "
										+ e.getCause()
										+ " \n"
										+ "error message: " + e.getMessage(),
								"rsp.persistent.valueNotUpdate", "value",
								element.toString(), "stateValue", this.name);
					}
				}
			}
		}
		if (RSPContainerHelper.hasIntrinsicInfinispanSupport()) {
			RSPContainerHelper.getResourceMap(true).updateEntry(this.getParent());
		}

	}

	/**
	 * The lowerBound and upperBound parameters hide the fields of the same names, so this variant
	 * tests against the given bounds, not the state's own.
	 */
	@Override
	@Deprecated
	public long getNextStart(long addTime, Long offset, Long lowerBound, Long upperBound) {
		if (addTime == Long.MAX_VALUE)
			return (Long.MAX_VALUE);

		logger.debug("entering with start " + addTime);
		long startTime = Long.MAX_VALUE;
		LongValue v = (LongValue) getValueAt(addTime);
		long val = v.getValue();
		logger.debug("value is " + val);
		
		// Same as lowerBound <= val + offset <= upperBound. Example: bounds [0, 10] with offset 3
		// accept val from -3 to 7.
		if(lowerBound-offset<=val && val<= upperBound-offset){
			startTime=addTime;
		}else{		
			List<StateValue<Long>> valueTail = getValueTail(addTime);
			
			for (Iterator<StateValue<Long>> iterator = valueTail.iterator(); iterator
					.hasNext();) {
				StateValue<Long> sv = iterator.next();
				long v2 = sv.getValue();
				if (lowerBound-offset<= v2 && v2 <= upperBound-offset) {
					startTime = sv.getTime();
					break;
				}
			}
		}
		
		logger.debug("return " + startTime);		
		return startTime;
	}
	
	/**
	 * Returns the next start of the interval in which this constraint is satisfied, relative to L-O 
	 * @param time Time that will be checked
	 * @param offset Constant offset to add to the value of the state variable
	 * @return The next start of the interval, L-O
	 */
	@Override
	public long getNextStart(long time, Long offset) {
		// No time can follow Long.MAX_VALUE, so there is no next start.
		if (time == Long.MAX_VALUE)
			return (Long.MAX_VALUE);
		long startTime = Long.MAX_VALUE;
		LongValue v = (LongValue) getValueAt(time);
		long val = v.getValue();
		
		//If the current value is within the bounds at this time, that's the time we're looking for
		if(lowerBound<=val+offset && val+offset<= upperBound){
			startTime=time;
		}else{		
			//Find the next first time value that is within bounds
			//If none is found, return Long.MAX_VALUE
			List<StateValue<Long>> valueTail = getValueTail(time);
			for (Iterator<StateValue<Long>> iterator = valueTail.iterator(); iterator
					.hasNext();) {
				StateValue<Long> sv = iterator.next();
				long v2 = sv.getValue();
				if (lowerBound<= v2+offset && v2+offset <= upperBound) {
					startTime = sv.getTime();
					break;
				}
			}
		}
		return startTime;
	}

	/**
	 * As in the deprecated getNextStart, the parameters hide the state's own bounds.
	 */
	@Override
	@Deprecated
	public long getNextEnd(long addTime, Long offset, Long lowerBound, Long upperBound) {

		if (addTime == Long.MAX_VALUE) {
			return (addTime);
		}
		long endTime = Long.MAX_VALUE;
		LongValue v = (LongValue) getValueAt(addTime);
		v.getValue();

		List<StateValue<Long>> valueTail = getValueTail(addTime);
		for (Iterator<StateValue<Long>> iterator = valueTail.iterator(); iterator
				.hasNext();) {
			StateValue<Long> sv = iterator.next();
			long val2 = sv.getValue();
			if (val2 < lowerBound-offset || val2 > upperBound-offset) {
				endTime = sv.getTime();
				break;
			}
		}
		return endTime;
	}
	
	/**
	 * Returns the next end of the interval in which this constraint is satisfied, relative to L-O 
	 * @param time Time that will be checked
	 * @param offset Constant offset to add to the value of the state variable
	 * @return The next end of the interval, L-O
	 */
	@Override
	public long getNextEnd(long time, Long offset) {

		if (time == Long.MAX_VALUE) {
			return (time);
		}
		long endTime = Long.MAX_VALUE;
		
		// The state variable should already be satisfied at this time
		LongValue v = (LongValue) getValueAt(time);
		v.getValue();

		//Find the next time value that is not within bounds
		//If none is found, return Long.MAX_VALUE
		List<StateValue<Long>> valueTail = getValueTail(time);
		// The value at time itself is not tested. The result is the first later change that leaves
		// the bounds, or Long.MAX_VALUE if none does.
		for (Iterator<StateValue<Long>> iterator = valueTail.iterator(); iterator
				.hasNext();) {
			StateValue<Long> sv = iterator.next();
			long val2 = sv.getValue();
			if (val2+offset < lowerBound || val2+offset > upperBound) {
				endTime = sv.getTime();
				break;
			}
		}
		return endTime;
	}
	
	/**
	 * The parameters hide the state's own bounds. The result is 0 when endTime is 0 or no earlier
	 * satisfying value exists.
	 */
	@Override
	@Deprecated
	public long getPreviousEnd(long endTime, Long offset, Long lowerBound, Long upperBound) {
		long startTime = 0l;

		if (endTime == 0) {
			return (startTime);
		}
		// Note: we want the previous end, but the previous value is used due to the
		// order of operation execution. If this end is currently the value true of the SV
		// and hence the endTime <> 0, then the end change to satisfaction will be
		// at this time as well.
		LongValue value = (LongValue) getValueAt(endTime - 1);
		long val = value.getValue();

		if (lowerBound<=val+offset && val+offset<=upperBound) {
			startTime = endTime;
		} else {
			// Return the first time where the state changed to true, because
			// this is an endpoint, from a S/E pair. Hence look for the first
			// change that is a true, from a false.
			List<StateValue<Long>> valueHead = getValueHead(endTime - 1);
			int size = valueHead.size();
			if (size > 0) { // This is just a check,...
				for (int i = size - 1; i >= 0; --i) {
					LongValue gv = (LongValue) valueHead.get(i);
					val = gv.getValue();
					if (lowerBound<=val+offset && val+offset<=upperBound) {
						// i + 1 always exists: the last element of the head is the value tested
						// just above, which failed the bounds.
						startTime = valueHead.get(i + 1).getTime();
						break;
					}
				}
			}
		}
		logger.debug("previous end " + startTime);
		return startTime;
	}
	
	/**
	 * Returns the previous end of the interval in which this constraint is satisfied, relative to L-O 
	 * @param time Time that will be checked
	 * @param offset Constant offset to add to the value of the state variable
	 * @return The previous end of the interval, L-O
	 */
	@Override
	public long getPreviousEnd(long time, Long offset) {
		long startTime = 0l;

		// Time 0 has nothing before it, so 0 stands for "no previous end".
		if (time == 0) {
			return (startTime);
		}
		// Note: we want the previous end, but the previous value is used due to the
		// order of operation execution. If this end is currently the value true of the SV
		// and hence the endTime <> 0, then the end change to satisfaction will be
		// at this time as well.
		LongValue value = (LongValue) getValueAt(time - 1);
		long val = value.getValue();

		//If the value is satisfied, return the current time
		if (lowerBound<=val+offset && val+offset<=upperBound) {
			startTime = time;
		} else {
			//Return the last time where the state changed to true, because this is an endpoint,
			// from a false/true pair. We use the last time because we're going backwards.
			//If no time was found, return 0
			List<StateValue<Long>> valueHead = getValueHead(time - 1);
			int size = valueHead.size();
			if (size > 0) { // This is just a check,...
				for (int i = size - 1; i >= 0; --i) {
					LongValue gv = (LongValue) valueHead.get(i);
					val = gv.getValue();
					if (lowerBound<=val+offset && val+offset<=upperBound) {
						// The change after the latest satisfying value is where satisfaction
						// ended. Example: values {0:5, 4:20, 9:30}, bounds [0, 10], offset 0, time
						// 12 returns 4.
						startTime = valueHead.get(i + 1).getTime();
						return startTime;
					}
				}
			}
		}
		return startTime;
	}
	
	/**
	 * The parameters hide the state's own bounds; 0 stands for "no previous start".
	 */
	@Override
	@Deprecated
	public long getPreviousStart(long endTime, Long offset, Long lowerBound, Long upperBound) {

		if (endTime == 0) {
			return (0l);
		}

		// Important check needs to be to find only true values

		List<StateValue<Long>> valueHead = getValueHead(endTime - 1);
		int size = valueHead.size();
		if (size > 0) { // This is just a check,...
			for (int i = size - 1; i >= 0; --i) { // Go backwards, finding a
				// suitable timepoint.
				LongValue gv = (LongValue) valueHead.get(i);
				long val = gv.getValue();
				if (lowerBound<=val+offset && val+offset<=upperBound) {
					return (gv.getTime());
				}
			}
			return (0l);

		} else {
			return (0l);
		}
	}
	
	/**
	 * Returns the previous start of the interval in which this constraint is satisfied, relative to L-O 
	 * @param endTime Time that will be checked
	 * @param offset Constant offset to add to the value of the state variable
	 * @return The previous start of the interval, L-O
	 */
	@Override
	public long getPreviousStart(long endTime, Long offset) {
		
		if (endTime == 0) {
			// There is no previous start
			return (0l);
		}
		List<StateValue<Long>> valueHead = getValueHead(endTime - 1);
		int size = valueHead.size();
		if (size > 0) { // This is just a check,...
			// Need to find backwards a suitable timepoint.
			for (int i = size - 1; i >= 0; --i) { 
				LongValue gv = (LongValue) valueHead.get(i);
				long val = gv.getValue();
				// Returns the time of the latest stored value before endTime that satisfies the
				// bounds. Example: {0:5, 3:6, 7:1}, bounds [4, 10], endTime 8 returns 3.
				if (lowerBound<=val+offset && val+offset<=upperBound) {
					return (gv.getTime());
				}
			}
			return (0l);

		} else {
			// There is no previous start
			return (0l);
		}
	}
	
	@Override
	public long getLatestStart(long endTime, Long offset){
		// The tail holds only changes strictly after endTime; when it is empty the value in force
		// at endTime decides.
		List<StateValue<Long>> valueTail = getValueTail(endTime);
		
		if(valueTail.size()==0){
			//The tail is empty, so just check the value going to end - the latest start is
			//this value if it's satisfied
			long val = getValueAt(endTime).getValue() + offset;
			if(getLowerBound() <= val && val <= getUpperBound()){
				return endTime;
			}else{
				return Long.MAX_VALUE;
			}
		}else{
			//The list isn't empty so reverse it
			Collections.reverse(valueTail);
			
			for (Iterator<StateValue<Long>> iterator = valueTail.iterator(); iterator.hasNext();) {
				StateValue<Long> sv = iterator.next();
				long val = sv.getValue() + offset;
				if (this.getLowerBound() <= val && val <= this.getUpperBound()) {
					//The latest time at which the value satisfies the bounds
					return sv.getTime();
				}
			}
			return Long.MAX_VALUE;
		}
	}

	/**
	 * Serializes the StateVariable into a XML Element.
	 */

	@Override
	public Element toDom() {
		Element result = super.toDom("StateVariable");
		// "MIN" and "MAX" are the markers the XML constructor maps back to the long range limits.
		if(lowerBound==Long.MIN_VALUE){
			result.element("Bounds").addAttribute("Lower", "MIN");
		}
		if(upperBound==Long.MAX_VALUE){
			result.element("Bounds").addAttribute("Upper", "MAX");
		}
		result.addAttribute("Variable", this.getClass().getName());
		return result;
	}

	/**
	 * Builds the StateVariable from its XML representation. Missing bounds
	 * default to the full long range; at least one StateValue element is
	 * required.
	 */

	public LongState(Element sv) {
		// The bounds are read after super.fromDom, so the Bounds element decides them.
		super.fromDom(sv);
		Element bounds = sv.element("Bounds");
		if(bounds!=null){
			String lowerB = bounds.attributeValue("Lower");
			if(lowerB!=null){
				if(lowerB.equals("MIN")){
					lowerBound=Long.MIN_VALUE;
				}else{
					// Any text other than "MIN" must be a decimal long; otherwise Long.valueOf
					// throws NumberFormatException.
					lowerBound = Long.valueOf(lowerB);
				}
			}
			String upperB = bounds.attributeValue("Upper");
			if(upperB!=null){
				if(upperB.equals("MAX")){
					upperBound=Long.MAX_VALUE;
				}else{
					upperBound = Long.valueOf(upperB);
				}
			}
		}
		// Covers a missing Bounds element or attribute, leaving that side unbounded.
		if(lowerBound==null){
			lowerBound = Long.MIN_VALUE;
		}
		if(upperBound==null){
			upperBound = Long.MAX_VALUE;
		}
		Collection<Element> stateValues = sv.elements("StateValue");
		
		// At least one StateValue element is required; it gives the value in force at the start of
		// the history.
		if(stateValues.isEmpty()){
			throw new RSPException("The initial value for state variable "+this.getId() +" is missing. Please add it to the XML definition", "rsp.statevariable.missingInitialValue", "id",this.getId());
		}
		for (Element element : stateValues) {
			this.add(new LongValue(element));
		}
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------
	// *******************************************************************************************************************************************************
	// ----------------------------------------------------------------------------------------------------------------------------------------
	// ACTUAL SECTION

	/*
	 * getActualState()
	 * 
	 * Description: - returns the actual state if it is set, otherwise a copy
	 * of the value at time 0
	 */
	@Override
	public StateValue<Long> getActualState() {
		// Unlike getActualMax and getActualMin, the fallback to the value at time 0 is not stored,
		// so it is recomputed on every call.
		if(actualState!=null){
			return new LongValue(this, System.currentTimeMillis(), actualState);			
		}else{
			StateValue<Long> result = this.getValueAt(0); 
			return result.getCopy();
		}
	}

	/*
	 * setActualState()
	 * 
	 * Description: - sets the actual state
	 */
	@Override
	public void setActualState(StateValue<Long> actualValue) {
		actualState=actualValue.getValue();
	}

	/*
	 * changeActualState(operator)
	 * 
	 * Description: - adds the value of the operation to the actual state of
	 * the element
	 */

	@Override
	public void changeActualState(Operator<Long> operator) {
		// Only LongChange operators are accepted; any other Operator fails with a
		// ClassCastException.
		LongChange conChange = (LongChange) operator;
		actualState = this.getActualState().getValue()+conChange.getValue();
		if (RSPContainerHelper.hasIntrinsicInfinispanSupport()) {
			RSPContainerHelper.getResourceMap(true).updateEntry(this.getParent());
		}
	}

	@Override
	public void changeActualMin(Operator<Long> operator) {
		LongChange conChange = (LongChange) operator;
		// On first use getActualMin stores the value at time 0 as actualMin, so the change builds
		// on it.
		this.actualMin = this.getActualMin().getValue()+conChange.getValue();
		if (RSPContainerHelper.hasIntrinsicInfinispanSupport()) {
			RSPContainerHelper.getResourceMap(true).updateEntry(this.getParent());
		}
	}

	@Override
	public void changeActualMax(Operator<Long> operator) {
		LongChange conChange = (LongChange) operator;
		this.actualMax = this.getActualMax().getValue()+conChange.getValue();
		if (RSPContainerHelper.hasIntrinsicInfinispanSupport()) {
			RSPContainerHelper.getResourceMap(true).updateEntry(this.getParent());
		}
	}

	/*
	 * allowedFromActualState()
	 * 
	 * Description: - checks if the operation is allowed with the current actual
	 * state of the element
	 */
	@Override
	public boolean allowedFromActualState(Operator<Long> operator) {
		// The resulting actual value must lie inside the inclusive bounds.
		long actualVal = this.getActualState().getValue()
				+ operator.getValue();
		boolean outsideRange = (actualVal < lowerBound || actualVal > upperBound);
		if (outsideRange) {
			return false;
		}else{
			return true;
		}
	}


	@Override
	@Deprecated
    public TimeInterval getBackwardInterval(TimeInterval timeInterval
    		, long duration, Long offset, Long lowerBound, Long upperBound) {
		long startTime = timeInterval.getLower();
		long endTime = timeInterval.getUpper();
		long end = endTime, start = endTime, capacity = 0l;
		// An interval shorter than duration cannot hold a fitting run.
		if (endTime - duration < startTime) {
			return (null);
		}
		logger.debug("entering with start "+endTime);
		logger.debug("entering with duration "+duration);
		while (end > startTime && start > startTime && capacity < duration) {
			long previousEnd = getPreviousEnd(start, offset, lowerBound, upperBound);
			long previousStart = getPreviousStart(previousEnd, offset, lowerBound, upperBound);
			capacity = previousEnd - previousStart;
			end = previousEnd;
			start = previousStart;
		}
		if (end - duration < startTime) {
			return null;
		} else {
			return new TimeInterval(start, end);
		}
	}
	
	/**
	 * Returns the time interval where this constraint is true, enclosed in the time
	 * interval provided by the related parameter. The length of this time interval is greater
	 * or equal to the duration provided by the related parameter, respecting the
	 * right limit time point of the interval
	 * @param interval Time interval to search in
	 * @param duration Length of the Time interval requested
	 * @param offset Added to the SVs to serve duration constraint. This is the threshold.
	 * @return The Time Interval where this constraint is true. Returns null if
	 * the above Time Interval conditions are not respected.
	 */
	@Override
	public TimeInterval getBackwardInterval(TimeInterval interval, 
    		long duration, Long offset) {		
		long startTime = interval.getLower();
		long endTime = interval.getUpper();
		long end = endTime, start = endTime, capacity = 0l;
		if (endTime - duration < startTime) {
			return (null);
		}
		// A zero offset returns the whole interval without looking at the stored values.
		if(offset==0){
			return new TimeInterval(startTime, endTime);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("entering with start "+endTime);
			logger.debug("entering with duration "+duration);
		}
		
		// getPreviousEnd tests the value just before its argument, so passing endTime + 1 lets the
		// value at endTime count. The result is then limited to endTime.
		if(duration==0){
			//Return the end of where the state is valid
			long previousEnd = getPreviousEnd(endTime+1, offset);
			if(previousEnd>=startTime){
				long pe = Math.min(previousEnd, endTime);
				return new TimeInterval(pe,pe);
			}else{
				return null;
			}
		}else{
			// Walks backward one satisfied run at a time, from end toward startTime, until a run
			// of at least duration is found or the walk passes startTime.
			while (end > startTime && start > startTime && capacity < duration) {
				long previousEnd = getPreviousEnd(start, offset);
				long previousStart = getPreviousStart(previousEnd, offset);
				
				capacity = previousEnd - previousStart;
				end = previousEnd;
				start = previousStart;
			}
			// A run that still reaches below startTime once duration is taken from its end does
			// not fit the interval.
			if (end - duration < startTime) {
				//Error, the interval in which the SV is true is smaller than duration
				return null;
			} else {
				return new TimeInterval(start, end);
			}
		}
	}
	
	@Override
	@Deprecated
    public TimeInterval getForwardInterval(TimeInterval timeInterval, long duration
    		, Long offset, Long lowerBound, Long upperBound) {
    	
		long startTime = timeInterval.getLower();
		long endTime = timeInterval.getUpper();
		long start = startTime;
		long end = startTime;
		long capacity = 0l;
		// An interval shorter than duration cannot hold a fitting run.
		if (startTime + duration > endTime) {
			return null;
		}
		logger.debug("entering with start "+startTime);
		logger.debug("entering with duration "+duration);
		while (start < endTime && end < endTime && capacity < duration) {
			long nextStart = getNextStart(end, offset, lowerBound, upperBound);
			long nextEnd = getNextEnd(nextStart, offset, lowerBound, upperBound);
			capacity = nextEnd - nextStart;
			start = nextStart;
			end = nextEnd;
		}
		if (start > endTime - duration) {
			return null;
		} else {
			return new TimeInterval(start, end);
		}
	}
    
	/**
	 * Returns the time interval where this constraint is true, enclosed in the time
	 * interval provided by the related parameter. The length of this time interval is greater
	 * or equal to the duration provided by the related parameter, respecting the
	 * left limit time point of the interval
	 * @param interval Time interval to search in
	 * @param duration Length of the Time interval requested
	 * @param offset Added to the SVs to serve duration constraint. This is the threshold.
	 * @return The Time Interval where this constraint is true. Returns null if
	 * the above Time Interval conditions are not respected.
	 */
	@Override
    public TimeInterval getForwardInterval(TimeInterval interval, long duration
    		, Long offset) {
    	long startTime = interval.getLower();
		long endTime = interval.getUpper();
		long start = startTime;
		long end = startTime;
		long capacity = 0l;
		if (startTime + duration > endTime) {
			return null;
		}
		// A zero offset returns the whole interval without looking at the stored values.
		if(offset==0){
			return new TimeInterval(startTime, endTime);
		}		
		if (logger.isDebugEnabled()) {
			logger.debug("entering with start "+endTime);
			logger.debug("entering with duration "+duration);
		}
		
		if(duration==0){
			//Return the next start, from the time given in the time interval list
			long nextStart = getNextStart(startTime, offset);  
			// Long.MAX_VALUE from getNextStart means no satisfying time exists from startTime on.
			if(nextStart>=startTime && nextStart<=endTime && nextStart!=Long.MAX_VALUE){
				long ns = Math.max(nextStart, startTime);
				return new TimeInterval(ns,ns);
			}else{
				return null;
			}
		}else{
			// Each round searches the next satisfied run from the end of the previous one, until
			// one lasts at least duration or the search reaches endTime.
			while (start < endTime && end < endTime && capacity < duration) {
				long nextStart = getNextStart(end, offset);  
				long nextEnd = getNextEnd(nextStart, offset);
				capacity = nextEnd - nextStart;
				start = nextStart;
				end = nextEnd;
			}
			// A start of Long.MAX_VALUE means no satisfied run was found.
			if(start== Long.MAX_VALUE){
				//There is not start in which that the SVs will be satisfied with the given offset
				return null;
			}
			if (start > endTime - duration) {
				return null;
			} else {
				return new TimeInterval(start, end);
			}
		}
	}

	@Override
	public String getType() {
		return "Long";
	}

	@Override
	public StateValue<Long> getValueAt(long time)  {
		if (time == Long.MIN_VALUE)
			time++;
		LongValue pivot = new LongValue(null, time, 0);
		return getValueAt(pivot);
	}

	@Override
	public StateValue<Long> getActualMax(){
		// On first use the value at time 0 is stored as actualMax, so later calls and
		// changeActualMax build on it.
		if(actualMax!=null){
			return new LongValue(this, System.currentTimeMillis(), actualMax);
		}else{
			StateValue<Long> result = getValueAt(0); 
			actualMax=result.getValue();
			return result.getCopy();
		}
	}
	
	@Override
	public StateValue<Long> getActualMin(){
		if(actualMin!=null){
			return new LongValue(this, System.currentTimeMillis(), actualMin);
		}else{
			StateValue<Long> result = getValueAt(0); 
			actualMin=result.getValue();
			return result.getCopy();
		}
	}

	@Override
	public void removeOperatorList(List<Operator<Long>> operatorList){
		// Each operator is negated and the set is applied as one series, so removal has the same
		// effect as adding the opposite series.
		SortedSet<Operator<Long>> removeValues = new TreeSet<Operator<Long>>(new StateChangeComparator());
		for (Operator<Long> operator : operatorList) {
			removeValues.add(new LongChange(operator.getStateVariableId(), operator.getTime(), -operator.getValue()));
		}
		this.addOperatorSeries(removeValues);
		if (RSPContainerHelper.hasIntrinsicInfinispanSupport()) {
			RSPContainerHelper.getResourceMap(true).updateEntry(this.getParent());
		}
	}
	
	/**
	 * Sorts a copy with OperatorComparator and returns the highest positive running sum with the
	 * time of the operator that reached it. Example: +3@1, -1@2, +4@3 give sums 3, 2, 6, so 6 at
	 * time 3.
	 */
	@Override
	public Operator<Long> getMaximumIncrease(List<Operator<Long>> operatorList){
		List<Operator<Long>> sortedList = new ArrayList<Operator<Long>>(operatorList);
		Collections.sort(sortedList, new OperatorComparator());
		long maxIncrease = 0;
		long time = 0;
		long sum = 0;
		for (Iterator<Operator<Long>> iter = sortedList.iterator(); iter.hasNext();) {
			Operator<Long> element = iter.next();
			sum+=element.getValue();
			if(sum>maxIncrease){
				maxIncrease=sum;
				time = element.getTime();
			}
		}
		// No positive running sum, including an empty list, gives null.
		if(maxIncrease ==0){
			return null;
		}else{
			return new LongChange(id, time, maxIncrease);
		}
	}

	/**
	 * Both bounds are inclusive: a value equal to a bound does not violate it.
	 */
	@Override
	public boolean violatesBound(StateValue<Long> value) {
		Long toTest= value.getValue();
		if (lowerBound.compareTo(toTest)<=0 && 
				upperBound.compareTo(toTest)>=0) {
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Returns the total of all values at the latest operator time; the order of the list does not
	 * matter. A zero total, including an empty list, gives null.
	 */
	@Override
	public Operator<Long> getOperatorSum(List<Operator<Long>> operatorList){
		long actualValue=0;
		long time=0;
		for (Iterator<Operator<Long>> iter = operatorList.iterator(); iter
				.hasNext();) {
			Operator<Long> element = iter.next();
			actualValue+=element.getValue();
			if(element.getTime()>time){
				time=element.getTime();
			}
		}
		if(actualValue==0){
			return null;
		}else{
			return new LongChange(id, time, actualValue);
		}
	}

	/**
	 * Mirror of getMaximumIncrease. Example: -2@1, +1@2, -4@3 give sums -2, -1, -5, so -5 at time
	 * 3; no negative running sum gives null.
	 */
	@Override
	public Operator<Long> getMaximumDecrease(List<Operator<Long>> operatorList){
		List<Operator<Long>> sortedList = new ArrayList<Operator<Long>>(operatorList);
		Collections.sort(sortedList, new OperatorComparator());
		long maxDecrease = 0;
		long minTime = 0;
		long sum = 0;
		
		for (Iterator<Operator<Long>> iter = sortedList.iterator(); iter.hasNext();) {
			Operator<Long> element = iter.next();
			sum+=element.getValue();
			if(sum<maxDecrease){
				maxDecrease=sum;
				minTime = element.getTime();
			}
		}
		if(maxDecrease ==0){
			return null;
		}else{
			return new LongChange(id, minTime, maxDecrease);
		}
	}

	/**
	 * Only zero or positive operators are accepted. The operator plus the actual maximum must not
	 * exceed the upper bound.
	 */
	@Override
	public boolean allowedFromMaxBound(Operator<Long> newOperator){
		if(newOperator.getValue()<0){
			throw new RSPException("allowed from max should not be called with a decrease","rsp.statevariable.allowedFromMax");
		}
		Long maxValue = getActualMax().getValue();
		if((newOperator.getValue()+maxValue)<=upperBound){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Only zero or negative operators are accepted. The operator plus the actual minimum must not
	 * fall below the lower bound.
	 */
	@Override
	public boolean allowedFromMinBound(Operator<Long> newOperator){
		if(newOperator.getValue()>0){
			throw new RSPException("allowed from min should not be called with an increase","rsp.statevariable.allowedFromMin");
		}
		Long minValue = getActualMin().getValue();
		if((newOperator.getValue()+minValue)>=lowerBound){
			return true;
		}else{
			return false;
		}
	}

}
