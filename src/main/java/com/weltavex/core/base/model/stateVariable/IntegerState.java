/*
 * Keeps an integer quantity as a time-ordered set of values, each giving the level from its time
 * until the next entry, within integer lower and upper bounds. Changes arrive as operators
 * carrying a delta at a time. addValue creates or adjusts the entry at that time, and
 * updateValueTail then shifts every later entry by the same delta. addOperatorSeries applies a
 * sorted batch as running totals over the gaps between operator times, and the next/previous start
 * and end searches scan the set for stretches where the level, shifted by a caller's offset, stays
 * in bounds. Changed entries are saved through the persistence DAO when persistence support is on,
 * and the parent's resource map entry is refreshed when Infinispan support is on.
 */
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

public class IntegerState extends AbstractStateVariable<Integer> {
	private static final long serialVersionUID = 1L;

	
	/**
	 * Starts with the full int range as bounds; getCopy uses it to build an empty copy before
	 * deepCopy fills the inherited fields.
	 */
	protected IntegerState(){
		lowerBound=Integer.MIN_VALUE;
		upperBound=Integer.MAX_VALUE;
	}
	
	/**
	 * Bounds default to the full int range, so until they are changed every int level is within
	 * them.
	 */
	public IntegerState(String id, String name) {
		setId(id);
		setName(name);
		this.lowerBound = Integer.MIN_VALUE;
		this.upperBound = Integer.MAX_VALUE;

	}

	/**
	 * Same as the two-argument constructor, also setting the unit and interpretation strings.
	 */
	public IntegerState(String id, String name, String uom,
			String interpretation) {
		setId(id);
		setName(name);
		setUom(uom);
		setInterpretation(interpretation);
		this.lowerBound = Integer.MIN_VALUE;
		this.upperBound = Integer.MAX_VALUE;
	}


	/**
	 * Builds a copy whose IntegerValue entries are new objects owned by the copy rather than the
	 * source's entry objects. Each source entry must be an IntegerValue or the cast fails.
	 */
	@Override
	public IntegerState getCopy() {
		IntegerState myStateCopy = new IntegerState();
		super.deepCopy(myStateCopy);
		Iterator<StateValue<Integer>> iterator = values.iterator();
		while (iterator.hasNext()) {
			IntegerValue aValue = (IntegerValue) iterator.next();
			myStateCopy.add(new IntegerValue(myStateCopy, aValue.getTime(),
					aValue.getValue().intValue()));
		}

		return myStateCopy;
	}
	
	/**
	 * Applies the operator's delta from its time onward through addValue.
	 */
	@Override
	public void addOperator(Operator<Integer> operator) {
		addValue(operator);
		if(RSPContainerHelper.hasIntrinsicInfinispanSupport()){
			RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
		}
	}

	/**
	 * Undoes an operator by adding the opposite delta at the same time. +3 at time 10 is removed
	 * by applying -3 at 10, which lowers every entry from 10 onward by 3 and may drop the entry at
	 * 10 if duplicateValue flags it.
	 */
	@Override
	public void removeOperator(Operator<Integer> operator) {
		IntegerChange negative = new IntegerChange(operator.getStateVariableId(), operator.getTime(), -operator.getValue());
		addValue(negative);
		if(RSPContainerHelper.hasIntrinsicInfinispanSupport()){
			RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
		}
	}

	
	/**
	 * Applies a step change of the operator's value from its time onward in two phases: first the
	 * entry at that time is created or adjusted under the lock, then updateValueTail shifts every
	 * later entry by the same delta. Example: values {0:5, 20:7} and +2 at 10 give a new entry
	 * 10:7 (the 5 in force plus 2, unless duplicateValue flags it), and the tail update turns 20:7
	 * into 20:9.
	 */
	void addValue(Operator<Integer> operator) {
		long where = operator.getTime();
		int what = operator.getValue();
		synchronized (values) {
			IntegerValue valueAtWhere = (IntegerValue) getValueAt(where);
			// An entry already sits exactly at this time, so its value is changed in place.
			if (valueAtWhere.getTime() == where) {
				valueAtWhere.addToValue(what);
				// If duplicateValue flags the adjusted entry, it is dropped from values and
				// removed from persistence instead of being saved.
				if(!duplicateValue(valueAtWhere)){
					if(RSPContainerHelper.hasIntrinsicPersistenceSupport()){
						RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(valueAtWhere);
					}
				} else {
					values.remove(valueAtWhere);
					if(RSPContainerHelper.hasIntrinsicPersistenceSupport()){
						RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().remove(valueAtWhere);
					}
				}
			} else {
				// No entry exists at this time, so the new one starts from the level in force
				// there plus the delta. It is not added when duplicateValue flags it, and later
				// entries are shifted either way.
				IntegerValue newValue = new IntegerValue(this);
				newValue.setTime(where);
				newValue.setValue(valueAtWhere.getValue() + what);
				if(!duplicateValue(newValue)){
					add(newValue);
					if(RSPContainerHelper.hasIntrinsicPersistenceSupport()){
						RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(newValue);
					}
				}
			}
		}
		/*
		 * Update the values after where
		 */
		updateValueTail(operator);
		if(RSPContainerHelper.hasIntrinsicInfinispanSupport()){
			RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
		}
	}
	

	/**
	 * Applies a sorted batch as running totals instead of one step change per operator. Between
	 * consecutive operator times every entry gets the sum of all operators seen so far, and from
	 * the last operator time on it gets the full sum. Example: values {0:5} with +2 at 10 and -1
	 * at 20 first inserts 10:5, then adds 2 over [10,20) giving 10:7 and inserts 20:5, then adds
	 * the total 1 over [20,21) giving 20:6. An empty series throws RSPException, and a single
	 * operator goes through addOperator.
	 */
	@Override
	public void addOperatorSeries(SortedSet<Operator<Integer>> series)
			throws RSPException {
		int number = series.size();
		if (number == 0) {
			throw new RSPException(
					"Error in IntegerState.AddOperatorSeries: $something contains no values!",
					"rsp.null", "something", series.toString());
		}
		if (number == 1) {
			addOperator(series.first());
		} else if (number > 1) {
			Iterator<Operator<Integer>> iterator = series.iterator();
			Operator<Integer> previousOperator = iterator.next();
			// A detached accumulator with no owner and time 0; it holds the running sum that
			// intervalValueChange adds to each entry.
			IntegerValue incrementStateVar = new IntegerValue(null, 0, 0);
			synchronized (values) {
				// An entry at the first operator time makes the first interval non-empty, so
				// intervalValueChange has an entry to read when it builds the successor.
				insertStateIfMissingAtTime(previousOperator.getTime());
				while (iterator.hasNext()) {
					Operator<Integer> currentOperator = iterator.next();
					// The running sum takes in the previous operator before its interval is
					// shifted, so [previous, current) gets every delta up to and including the
					// previous one.
					incrementStateVar.addToValue(previousOperator.getValue());
					// insertSuccessor makes an entry at the current operator time holding the old
					// level there, so the next pass starts from an existing entry.
					intervalValueChange(incrementStateVar,
							previousOperator.getTime(),
							currentOperator.getTime(), true);
					previousOperator = currentOperator;
				}
				incrementStateVar.addToValue(previousOperator.getValue());
				// The last stretch must cover every entry from the last operator time onward.
				// subSet excludes its upper end, so the end is one past the later of the last
				// entry time and the last operator time. Long.MAX_VALUE is not incremented because
				// it would wrap to Long.MIN_VALUE.
				long intervalEnd = Math.max(values.last().getTime(),
						previousOperator.getTime());
				if (intervalEnd < Long.MAX_VALUE) {
					intervalEnd++;
				}
				// No successor is inserted, since the interval end already lies past every entry.
				intervalValueChange(incrementStateVar,
						previousOperator.getTime(), intervalEnd, false);
			}
		}
		if(RSPContainerHelper.hasIntrinsicInfinispanSupport()){
			RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
		}
	}

	/**
	 * creates a stateValue at time $where if it did not exist, and leave it
	 * unchanged if already existing
	 * 
	 * @param where
	 */
	private void insertStateIfMissingAtTime(long where) {
		// The tail from the probe time starts exactly at where only if an entry is there.
		// Otherwise a new entry takes its value from previousElement, so the level in force at
		// where stays the same.
		IntegerValue wrapper = new IntegerValue(null, where, 0);
		SortedSet<StateValue<Integer>> tail = values.tailSet(wrapper);
		if (tail.isEmpty() || tail.first().getTime() > where) {
			IntegerValue newValue = new IntegerValue(this);
			newValue.setTime(where);
			newValue.setValue(previousElement(newValue).getValue());
			add(newValue);
			if(RSPContainerHelper.hasIntrinsicPersistenceSupport()){
				RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(newValue);
			}
		}
		if(RSPContainerHelper.hasIntrinsicInfinispanSupport()){
			RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
		}
	}

	/**
	 * applies a StateValue[$what] update over the interval
	 * [$intervalBeginning, $intervalEnd), and, if insertSuccessor is true,
	 * creates a state value at $intervalEnd when missing
	 * 
	 * @param what
	 * @param intervalBeginning
	 * @param intervalEnd
	 * @param insertSuccessor
	 *            whether the state value occurring at intervalEnd needs to be
	 *            inserted if missing
	 */
	private void intervalValueChange(StateValue<Integer> what,
			long intervalBeginning, long intervalEnd, boolean insertSuccessor) {
		StateValue<Integer> beginningWrapper = new IntegerValue(null,
				intervalBeginning, 0);
		StateValue<Integer> endWrapper = new IntegerValue(null, intervalEnd, 0);
		// subSet returns a view backed by values, so entries inserted or removed later in this
		// method show up in it.
		SortedSet<StateValue<Integer>> interval = values.subSet(
				beginningWrapper, endWrapper);
		// A zero increment leaves the entries and their saved copies untouched.
		if (what.getValue() != 0) {
			Iterator<StateValue<Integer>> iterator = interval.iterator();
			while (iterator.hasNext()) {
				StateValue<Integer> nextValue = iterator.next();
				nextValue.addValue(what);
				if(RSPContainerHelper.hasIntrinsicPersistenceSupport()){
					RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(nextValue);
				}
			}
		}
		if (insertSuccessor) {
			SortedSet<StateValue<Integer>> tail = values.tailSet(endWrapper);
			if (tail.isEmpty() || tail.first().getTime() > intervalEnd) {
				// interval.last() already includes the increment, so subtracting it gives the
				// level that held before, which continues at intervalEnd. Example: an entry raised
				// to 7 by an increment of 2 gives 5 at intervalEnd.
				int previousValue = interval.last().getValue()
						- what.getValue();
				IntegerValue newValue = new IntegerValue(this);
				newValue.setTime(intervalEnd);
				newValue.setValue(previousValue);
				add(newValue);
				if(RSPContainerHelper.hasIntrinsicPersistenceSupport()){
					RSPContainerHelper.getPersistenceHandler(true)
							.getStateValueDAO().save(newValue);
				}
			}
		}
		// Every entry in the interval moved by the same amount, so only the first one's relation
		// to the unshifted entry before it changed. duplicateValue decides whether that first
		// entry is dropped.
		if (!interval.isEmpty()) {
			StateValue<Integer> first = interval.first();
			if (duplicateValue(first)) {
				values.remove(first);
				if(RSPContainerHelper.hasIntrinsicPersistenceSupport()){
					RSPContainerHelper.getPersistenceHandler(true)
							.getStateValueDAO().remove(first);
				}
			}
		}
		if(RSPContainerHelper.hasIntrinsicInfinispanSupport()){
			RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
		}
	}

	/**
	 * Returns a snapshot list of the entries at or before head. The probe at head + 1 lets headSet
	 * include an entry at exactly head, and copying under the lock lets callers scan the list
	 * without holding it.
	 */
	@Override
	public List<StateValue<Integer>> getValueHead(long head) {
		StateValue<Integer> wrapper = new IntegerValue(this);
		wrapper.setTime(head + 1);
		synchronized (values) {
			SortedSet<StateValue<Integer>> result = values.headSet(wrapper);
			return new ArrayList<StateValue<Integer>>(
					result);
		}
	}

	/**
	 * Returns a snapshot of the entries strictly after tail. The probe at tail + 1 leaves out an
	 * entry at exactly tail, which getNextStart examines separately through getValueAt.
	 */
	@Override
	public List<StateValue<Integer>> getValueTail(long tail) {
		synchronized (values) {
			StateValue<Integer> wrapper = new IntegerValue(this);
			wrapper.setTime(tail + 1);
			SortedSet<StateValue<Integer>> result = values.tailSet(wrapper);
			return new ArrayList<StateValue<Integer>>(
					result);
		}
	}
	
	/**
	 * Adds the operator's delta to every entry strictly after its time, saving each one when
	 * persistence is on. A failing save is logged and rethrown as RSPException naming the entry
	 * and the state; entries shifted before the failure stay shifted.
	 */
	private void updateValueTail(Operator<Integer> operator) {
		long from = operator.getTime();
		int what = operator.getValue();
		StateValue<Integer> wrapper = new IntegerValue(this);
		wrapper.setTime(from + 1);
		synchronized (values) {
			SortedSet<StateValue<Integer>> result = values.tailSet(wrapper);
			Iterator<StateValue<Integer>> iterator = result.iterator();
			while (iterator.hasNext()) {
				IntegerValue valueToUpdate = (IntegerValue) iterator.next();
				valueToUpdate.setValue(valueToUpdate.getValue() + what);
				if(RSPContainerHelper.hasIntrinsicPersistenceSupport()){
					try{
					RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO()
							.save(valueToUpdate);
					} catch ( Exception e){
						logger.error(e,e);
						throw new RSPException("Could not update the persistent value $value on state value $stateValue ! \n"+
									           "error cause: "+e.getCause() + " \n"+
									           "error message: "+e.getMessage(),
									           "rsp.persistent.valueNotUpdate",
						                       "value",valueToUpdate.toString(),"stateValue",name);
					}
				}
			}
		}
		if(RSPContainerHelper.hasIntrinsicInfinispanSupport()){
			RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
		}
	}

	/**
	 * 
	 * @param startingTime
	 * @param minusValue
	 * @param lowerBound
	 * @param upperBound
	 * @return the next time a value positioned at startingTime, once de-shifted by $minusValue, belongs to
	 *   [lowerBound,upperBound]
	 */
	@Override
	@Deprecated
	
	public long getNextStart(long startingTime, Integer minusValue,
			Integer lowerBound, Integer upperBound) {
		// Accepts a level v when v + minusValue is within the given bounds, written as v within
		// [lowerBound - minusValue, upperBound - minusValue]. The level in force at startingTime
		// is checked first, then each later entry in time order.
		if (startingTime==Long.MAX_VALUE){
			return Long.MAX_VALUE;
		}
		long nextStart = Long.MAX_VALUE;
		logger.debug("entering with start "+startingTime);
		IntegerValue initialStateValue = (IntegerValue) getValueAt(startingTime);
		int initialStateVal = initialStateValue.getValue();
		logger.debug("value is "+initialStateVal);
		if (lowerBound - minusValue <= initialStateVal
				&& initialStateVal <= upperBound - minusValue) {
			nextStart = startingTime;
		} else {
			List<StateValue<Integer>> tail = getValueTail(startingTime);
			for (Iterator<StateValue<Integer>> iterator = tail.iterator(); iterator
					.hasNext();) {
				StateValue<Integer> stateValue = iterator.next();
				int currentStateVal = stateValue.getValue();
				if (lowerBound - minusValue <= currentStateVal
						&& currentStateVal <= upperBound - minusValue) {
					nextStart = stateValue.getTime();
					break;
				}
			}
		}
		
		logger.debug("return "+nextStart);
		return nextStart;
	}
	
	@Override
	public long getNextStart(long startingTime, Integer minusValue) {
		// Long.MAX_VALUE is both the not-found answer and a start passed on from a failed earlier
		// search, so it is returned unchanged.
		if (startingTime==Long.MAX_VALUE){
			return Long.MAX_VALUE;
		}
		long nextStart = Long.MAX_VALUE;
		IntegerValue initialStateValue = (IntegerValue) getValueAt(startingTime);
		int initialStateVal = initialStateValue.getValue();
		// The shifted bounds are computed in long so that, with the default bounds,
		// Integer.MIN_VALUE - 1 or Integer.MAX_VALUE + 1 does not wrap. Example: bounds [0,10]
		// with minusValue 3 accept levels -3 to 7; with entries {0:8, 5:6}, a start of 2 sees 8,
		// rejects it, and returns 5.
		if ((long) lowerBound - minusValue <= initialStateVal
				&& initialStateVal <= (long) upperBound - minusValue) {
			nextStart = startingTime;
		} else {
			List<StateValue<Integer>> tail = getValueTail(startingTime);
			for (Iterator<StateValue<Integer>> iterator = tail.iterator(); iterator
					.hasNext();) {
				StateValue<Integer> stateValue = iterator.next();
				int currentStateVal = stateValue.getValue();
				if ((long) lowerBound - minusValue <= currentStateVal
						&& currentStateVal <= (long) upperBound - minusValue) {
					nextStart = stateValue.getTime();
					break;
				}
			}
		}
		return nextStart;
	}

	
	/**
	 * 
	 * @param startingTime
	 * @param minusValue
	 * @param lowerBound
	 * @param upperBound
	 * @return the next time a value positioned at startingTime, once de-shifted by $minusValue, goes out of bounds of [lowerBound,upperBound]
	 */
	@Override
	@Deprecated
	public long getNextEnd(long startingTime, Integer minusValue,
			Integer lowerBound, Integer upperBound) {
		// Only entries after startingTime are judged. The first whose level leaves [lowerBound -
		// minusValue, upperBound - minusValue] gives the end, and Long.MAX_VALUE means none does.
		long end = Long.MAX_VALUE;
		if (startingTime == Long.MAX_VALUE)
			return startingTime;
		IntegerValue initialStateValue = (IntegerValue) getValueAt(startingTime);
		int previousValue = initialStateValue.getValue();
		List<StateValue<Integer>> tail = getValueTail(startingTime);
		for (Iterator<StateValue<Integer>> iterator = tail.iterator(); iterator
				.hasNext();) {
			StateValue<Integer> stateValue = iterator.next();
			int newValue = stateValue.getValue();
			if (newValue < lowerBound - minusValue
					|| newValue > upperBound - minusValue) {
				end = stateValue.getTime();
				break;
			}
		}
		return end;
	}
	
	@Override
	public long getNextEnd(long startingTime, Integer minusValue) {
		// Returns the time of the first later entry whose level is outside the shifted range; the
		// level at startingTime itself is not judged here. Example: bounds [0,10], minusValue 4
		// and entries {10:2, 20:9}: from 10, the entry 20:9 is above 6, so 20 is returned.
		long end = Long.MAX_VALUE;
		if (startingTime == Long.MAX_VALUE)
			return startingTime;
		IntegerValue initialStateValue = (IntegerValue) getValueAt(startingTime);
		int previousValue = initialStateValue.getValue();
		List<StateValue<Integer>> tail = getValueTail(startingTime);
		for (Iterator<StateValue<Integer>> iterator = tail.iterator(); iterator
				.hasNext();) {
			StateValue<Integer> stateValue = iterator.next();
			int newValue = stateValue.getValue();
			if (newValue < (long) lowerBound - minusValue
					|| newValue > (long) upperBound - minusValue) {
				end = stateValue.getTime();
				break;
			}
		}
		return end;
	}

	
	/** 
	 * 
	 * @param startingTime
	 * @param minusValue
	 * @param lowerBound
	 * @param upperBound
	 * @return the last time at or previous to startingTime at which a state vale, once de-shifted by $minusValue, is still > $lowerbound
	 */
	@Override
	@Deprecated
	
	public long getPreviousEnd(long startingTime, Integer minusValue,
			Integer lowerBound, Integer upperBound) {
		// Time 0 is both the floor and the not-found result.
		long previousEnd = 0;
		if (startingTime == 0L) {
			return previousEnd;
		}
		IntegerValue initialStateValue = (IntegerValue) getValueAt(startingTime - 1);
		int initialStateVal = initialStateValue.getValue();
		if (lowerBound <= initialStateVal + minusValue
				&& initialStateVal + minusValue <= upperBound) {
			previousEnd = startingTime;
		} else {
			List<StateValue<Integer>> head = getValueHead(startingTime - 1);
			int headSize = head.size();
			if (headSize > 0) {
				for (int i = headSize - 1; i >= 0; i--) {
					int currentStateVal = head.get(i).getValue();
					if (lowerBound <= currentStateVal + minusValue
							&& currentStateVal + minusValue <= upperBound) {
						previousEnd = head.get(i + 1).getTime();
						break;
					}
				}
			}
		}
		logger.debug("previous end "+previousEnd);
		return previousEnd;
	}
	
	@Override
	public long getPreviousEnd(long startingTime, Integer minusValue) {
		// Looks back from just before startingTime. If the level in force at startingTime - 1,
		// plus minusValue, is within [lowerBound, upperBound], the stretch is still open and
		// startingTime is returned. Otherwise the latest earlier in-range entry is found, and the
		// time of the entry after it, where the level left the range, is returned; 0 means none
		// was found.
		long previousEnd = 0;
		if (startingTime == 0L) {
			return previousEnd;
		}
		IntegerValue initialStateValue = (IntegerValue) getValueAt(startingTime - 1);
		int initialStateVal = initialStateValue.getValue();
		// Example: bounds [0,10], minusValue 4, entries {0:0, 10:8, 20:2}. From 30, the level at
		// 29 is 2, giving 6, so 30 is returned. From 20, the level at 19 is 8, giving 12, and the
		// scan back finds 0:0, so 10 is returned.
		if (lowerBound <= initialStateVal + minusValue
				&& initialStateVal + minusValue <= upperBound) {
			previousEnd = startingTime;
		} else {
			List<StateValue<Integer>> head = getValueHead(startingTime - 1);
			int headSize = head.size();
			if (headSize > 0) {
				for (int i = headSize - 1; i >= 0; i--) {
					int currentStateVal = head.get(i).getValue();
					if (lowerBound <= currentStateVal + minusValue
							&& currentStateVal + minusValue <= upperBound) {
						// Every head entry after index i was out of range, so head.get(i + 1) is
						// where the in-range stretch ending at the match stopped.
						previousEnd = head.get(i + 1).getTime();
						break;
					}
				}
			}
		}
		return previousEnd;
	}

	/**
	 * 
	 * @param startingTime
	 * @param minusValue
	 * @param lowerBound
	 * @param upperBound
	 * @return the last time at or previous to startingTime at which a state vale, once de-shifted by $minusValue, is still > $upperbound
	 */
	@Override
	@Deprecated
	public long getPreviousStart(long startingTime, Integer minusValue,
			Integer lowerBound, Integer upperBound) {
		// Same backward scan as the two-argument form, with the bounds passed in.
		long lastStart = 0L;
		if (startingTime == 0L) {
			return lastStart;
		}
		List<StateValue<Integer>> head = getValueHead(startingTime - 1L);
		int headSize = head.size();
		if (headSize > 0) {
			for (int i = headSize - 1; i >= 0; i--) {
				StateValue<Integer> headValue = head.get(i);
				int currentStateVal = headValue.getValue();
				if (lowerBound <= currentStateVal + minusValue
						&& currentStateVal + minusValue <= upperBound) {
					lastStart = headValue.getTime();
					break;
				}
			}
		}
		return lastStart;
	}
	
	@Override
	public long getPreviousStart(long startingTime, Integer minusValue) {
		// Returns the time of the latest entry strictly before startingTime whose level plus
		// minusValue is within the bounds, or 0 if there is none. With entries {0:0, 10:8, 20:2},
		// bounds [0,10] and minusValue 4, a start of 30 returns 20.
		long lastStart = 0L;
		if (startingTime == 0L) {
			return lastStart;
		}
		List<StateValue<Integer>> head = getValueHead(startingTime - 1L);
		int headSize = head.size();
		if (headSize > 0) {
			for (int i = headSize - 1; i >= 0; i--) {
				StateValue<Integer> headValue = head.get(i);
				int currentStateVal = headValue.getValue();
				if (lowerBound <= currentStateVal + minusValue
						&& currentStateVal + minusValue <= upperBound) {
					lastStart = headValue.getTime();
					break;
				}
			}
		}
		return lastStart;
	}

	
	/**
	 * Scans the entries after startingTime from the latest backwards and returns the time of the
	 * last one whose level plus offset is within the bounds, or Long.MAX_VALUE if none is. The
	 * level at startingTime itself is judged only when no entry lies after it.
	 */
	@Override
	public long getLatestStart(long startingTime, Integer offset) {
		List<StateValue<Integer>> tail = getValueTail(startingTime);
		long result;
		if (tail.size() == 0) {
			int startingValue = getValueAt(startingTime).getValue() + offset;
			if (getLowerBound() <= startingValue
					&& startingValue <= getUpperBound()) {
				result = startingTime;
			} else {
				result = Long.MAX_VALUE;
			}
		} else {
			result = Long.MAX_VALUE;
			// Reversing the snapshot makes the first match the latest in time; the list is a copy,
			// so values is not reordered.
			Collections.reverse(tail);
			Iterator<StateValue<Integer>> iterator = tail.iterator();
			while (iterator.hasNext()) {
				StateValue<Integer> stateValue = iterator.next();
				int currentValue = stateValue.getValue() + offset;
				if (getLowerBound() <= currentValue
						&& currentValue <= getUpperBound()) {
					result = stateValue.getTime();
					break;
				}
			}
		}
		return result;
	}

	@Override
	public Element toDom() {
		Element dom = super.toDom("StateVariable");
		if (lowerBound.intValue() == Integer.MIN_VALUE) {
			dom.element("Bounds").addAttribute("Lower", "MIN");
		}
		if (upperBound.intValue() == Integer.MAX_VALUE) {
			dom.element("Bounds").addAttribute("Upper", "MAX");
		}
		dom.addAttribute("Variable", getClass().getName());

		return dom;
	}

	/**
	 * Builds the state from XML. The optional Bounds attributes Lower and Upper take the MIN or
	 * MAX token or an integer; Integer.valueOf throws NumberFormatException on any other text.
	 */
	public IntegerState(Element xmlElem) {
		super.fromDom(xmlElem);
		Element boundsElem = xmlElem.element("Bounds");
		if (boundsElem != null) {
			String lowerStr = boundsElem.attributeValue("Lower");
			if (lowerStr != null) {
				if (lowerStr.equals("MIN")) {
					this.lowerBound = Integer.MIN_VALUE;
				} else {
					this.lowerBound = Integer.valueOf(lowerStr);
				}
			}
			String upperStr = boundsElem.attributeValue("Upper");
			if (upperStr != null) {
				if (upperStr.equals("MAX")) {
					this.upperBound = Integer.MAX_VALUE;
				} else {
					this.upperBound = Integer.valueOf(upperStr);
				}
			}
		}
		// Bounds still null after fromDom and the Bounds child fall back to the full int range.
		if (lowerBound == null) {
			lowerBound = Integer.MIN_VALUE;
		}
		if (upperBound == null) {
			upperBound = Integer.MAX_VALUE;
		}
		Collection<Element> initVals = xmlElem.elements("StateValue");
		// At least one StateValue child, the initial value, is required; without one an
		// RSPException names the state's id.
		if (initVals.isEmpty()){
			throw new RSPException("The initial value for state variable "+this.getId()+ " is missing. Please add it to the XML definition",
					"rsp.statevariable.missingInitialValue",
					"id", this.getId());
		}
		Iterator<Element> iterator = initVals.iterator();
		while (iterator.hasNext()) {
			Element elem = iterator.next();
			this.add(new IntegerValue(elem));
		}
	}
	
	/**
	 * The actual state is kept as a bare integer. When set, it comes back as a new value stamped
	 * with the current clock time; otherwise a copy of the value in force at time 0 is returned.
	 * Unlike getActualMin and getActualMax, nothing is cached here.
	 */
	@Override
	public StateValue<Integer> getActualState(){
		if (actualState != null){
			return new IntegerValue(this,System.currentTimeMillis(),actualState);
		} else {
			StateValue<Integer> initialState = getValueAt(0);
			return initialState.getCopy();
		}
	}

	/**
	 * Only the level is kept; the time of the passed value is dropped.
	 */
	@Override
	public void setActualState(StateValue<Integer> actualState){
		this.actualState = actualState.getValue();
	}
	
	/**
	 * The operator must be an IntegerChange or the cast throws ClassCastException. Its delta is
	 * added to the current actual level, which is the time-0 value until first set: a level of 5
	 * and a change of -2 give 3.
	 */
	@Override
	public void changeActualState(Operator<Integer> operator){
		IntegerChange actualChange = (IntegerChange)operator;
		actualState = getActualState().getValue()+actualChange.getValue();
		if(RSPContainerHelper.hasIntrinsicInfinispanSupport()){
			RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
		}
	}

	/**
	 * Same as changeActualState for the running minimum; getActualMin seeds it from the time-0
	 * value on first use.
	 */
	@Override
	public void changeActualMin(Operator<Integer> operator){
		IntegerChange actualChange = (IntegerChange)operator;
		actualMin = getActualMin().getValue()+actualChange.getValue();
		if(RSPContainerHelper.hasIntrinsicInfinispanSupport()){
			RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
		}
	}
	
	/**
	 * Same as changeActualMin for the running maximum, seeded by getActualMax.
	 */
	@Override
	public void changeActualMax(Operator<Integer> operator){
		IntegerChange actualChange = (IntegerChange)operator;
		actualMax = getActualMax().getValue()+actualChange.getValue();
		if(RSPContainerHelper.hasIntrinsicInfinispanSupport()){
			RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
		}
	}

	/**
	 * Tests whether the actual level plus the operator's delta stays within [lowerBound,
	 * upperBound], both ends allowed.
	 */
	@Override
	public boolean allowedFromActualState(Operator<Integer> operator){
		int newState = getActualState().getValue()+operator.getValue();
		boolean isForbidden = ( newState < lowerBound || newState > upperBound );
		return !isForbidden;
	}
	
	/**
	 * searches backwards from the upper end of the interval for a time
	 * interval of at least timeToGo in which the value, shifted by
	 * actualValue, stays within [lowerBound, upperBound].
	 * 
	 * @param interval
	 * @param timeToGo
	 * @param actualValue
	 * @param lowerBound
	 * @param upperBound
	 * @return the found interval, or null if none fits
	 */
	@Override
	@Deprecated
	public TimeInterval getBackwardInterval(TimeInterval interval,
			long timeToGo, Integer actualValue, Integer lowerBound,
			Integer upperBound) {
		long startingTime = interval.getLower();
		long latestTime = interval.getUpper();
		// Same backward walk as the three-argument form, checking the given bounds and without its
		// shortcuts for a zero shift or duration.
		if (latestTime - timeToGo < startingTime) {
			return null;
		} else {
			logger.debug("entering with start "+latestTime);
			logger.debug("entering with duration "+timeToGo);
			long intervalEnd = latestTime;
			long intervalBeginning = latestTime;
			long synchronizationTime = 0L;
			while (intervalEnd > startingTime
					&& intervalBeginning > startingTime
					&& synchronizationTime < timeToGo) {
				intervalEnd = getPreviousEnd(intervalBeginning, actualValue,
						lowerBound, upperBound);
				intervalBeginning = getPreviousStart(intervalEnd, actualValue,
						lowerBound, upperBound);
				synchronizationTime = intervalEnd - intervalBeginning;
			}
			if (intervalEnd - timeToGo < startingTime) {
				return null;
			}
			return new TimeInterval(intervalBeginning, intervalEnd);
		}
	}
	
	@Override
	public TimeInterval getBackwardInterval(TimeInterval interval,
			long timeToGo, Integer actualValue){
		long startingTime = interval.getLower();
		long latestTime = interval.getUpper();
		// An interval shorter than timeToGo cannot hold a fitting stretch.
		if (latestTime - timeToGo < startingTime) {
			return null;
		}
		// With a zero shift, the whole interval is returned without reading any values.
		if (actualValue == 0){
			return new TimeInterval(startingTime, latestTime);
		}
		if(logger.isDebugEnabled()){
			logger.debug("entering with start "+latestTime);
			logger.debug("entering with duration "+timeToGo);
		}
		// For a zero duration the answer is a single instant. getPreviousEnd from latestTime + 1
		// judges the level at latestTime itself, and the point is clamped to latestTime because a
		// still-open stretch returns latestTime + 1.
		if (timeToGo == 0){
			long previousEnd = getPreviousEnd(latestTime+1, actualValue);
			if (previousEnd>=startingTime){
				long time = Math.min(previousEnd, latestTime);
				return new TimeInterval(time,time);
			} else {
				return null;
			}
		}
		// Each pass moves intervalEnd to where the latest in-range stretch before
		// intervalBeginning ends, and intervalBeginning to the latest in-range entry before that
		// end. It stops once the gap reaches timeToGo or either time reaches startingTime.
		// Example: bounds [0,10], actualValue 4, entries {0:0, 10:8, 20:2}, interval [0,30],
		// timeToGo 5: the first pass gives end 30 and beginning 20, a gap of 10, so [20,30] is
		// returned.
		long intervalEnd = latestTime;
		long intervalBeginning = latestTime;
		long synchronizationTime = 0L;
		while (intervalEnd > startingTime
				&& intervalBeginning > startingTime
				&& synchronizationTime < timeToGo) {
			intervalEnd = getPreviousEnd(intervalBeginning, actualValue);
			intervalBeginning = getPreviousStart(intervalEnd, actualValue);
			synchronizationTime = intervalEnd - intervalBeginning;
		}
		// An end leaving less than timeToGo above startingTime means no fitting stretch was found.
		if (intervalEnd - timeToGo < startingTime) {
			return null;
		}
		return new TimeInterval(intervalBeginning, intervalEnd);
	}
	
	/**
	 * searches forwards from the lower end of the interval for a time
	 * interval of at least duration in which the value, shifted by offset,
	 * stays within [lowerBound, upperBound].
	 * 
	 * @param interval
	 * @param duration
	 * @param offset
	 * @param lowerBound
	 * @param upperBound
	 * @return the found interval, or null if none fits
	 */
	@Override
	@Deprecated
	public TimeInterval getForwardInterval(TimeInterval interval, long duration,
			Integer offset, Integer lowerBound, Integer upperBound) {
		long startingTime = interval.getLower();
		long latestTime = interval.getUpper();
		// Same forward walk as the three-argument form, checking the given bounds and without its
		// shortcuts for a zero offset or duration.
		if (startingTime + duration > latestTime) {
			return null;
		} else {
			logger.debug("entering with start "+startingTime);
			logger.debug("entering with duration "+duration);
			long intervalEnd = startingTime;
			long intervalBeginning = startingTime;
			long synchronizationTime = 0L;
			while (intervalBeginning < latestTime && intervalEnd < latestTime
					&& synchronizationTime < duration) {
				intervalBeginning = getNextStart(intervalEnd, offset,
						lowerBound, upperBound);
				intervalEnd = getNextEnd(intervalBeginning, offset, lowerBound,
						upperBound);
				synchronizationTime = intervalEnd - intervalBeginning;
			}
			if (intervalBeginning > latestTime - duration) {
				return null;
			}
			return new TimeInterval(intervalBeginning, intervalEnd);
		}
	}
	
	
	@Override
	public TimeInterval getForwardInterval(TimeInterval interval, long duration,
			Integer offset) {
		long startingTime = interval.getLower();
		long latestTime = interval.getUpper();
		if (startingTime + duration > latestTime) {
			return null;
		}
		// With a zero offset, the whole interval is returned without reading any values.
		if (offset == 0){
			return new TimeInterval(startingTime, latestTime);
		}
		if(logger.isDebugEnabled()){
			logger.debug("entering with start "+latestTime);
			logger.debug("entering with duration "+duration);
		}
		// For a zero duration, the earliest in-range time at or after startingTime is returned as
		// a single instant if it is not past latestTime; Long.MAX_VALUE from getNextStart means
		// none exists.
		if (duration == 0){
			long nextStart = getNextStart(startingTime, offset);
			if (nextStart>=startingTime && nextStart<=latestTime && nextStart!=Long.MAX_VALUE){
				long time = Math.max(nextStart, startingTime);
				return new TimeInterval(time,time);
			} else {
				return null;
			}
		}
		// Each pass moves intervalBeginning to the next in-range time at or after the previous
		// end, and intervalEnd to the first later entry out of range. It stops once the stretch
		// reaches duration or either time reaches latestTime. Example: bounds [0,10], offset 4,
		// entries {0:8, 10:2, 20:9}, interval [0,30], duration 5: the level 8 shifts to 12, so the
		// start is 10 and the end 20, and [10,20] is returned.
		long intervalEnd = startingTime;
		long intervalBeginning = startingTime;
		long synchronizationTime = 0L;
		while (intervalBeginning < latestTime && intervalEnd < latestTime
				&& synchronizationTime < duration) {
			intervalBeginning = getNextStart(intervalEnd, offset);
			intervalEnd = getNextEnd(intervalBeginning, offset);
			synchronizationTime = intervalEnd - intervalBeginning;
		}
		//next start not found
		if (intervalBeginning == Long.MAX_VALUE){
			return null;
		}
		// The stretch must begin early enough to fit duration before latestTime. Its end may lie
		// beyond latestTime and is returned as found.
		if (intervalBeginning > latestTime - duration) {
			return null;
		}
		return new TimeInterval(intervalBeginning, intervalEnd);
	}


	@Override
	public String getType() {
		return "Integer";
	}

	@Override
	public StateValue<Integer> getValueAt(long where) {
		long timeToSearch = where;
		// A search at Long.MIN_VALUE looks up Long.MIN_VALUE + 1, so a value stored at
		// Long.MIN_VALUE is found as the one in force.
		if (timeToSearch == Long.MIN_VALUE) {
			timeToSearch++;
		}
		return getValueAt(new IntegerValue(null, timeToSearch, 0));
	}

	
	/**
	 * Negates each operator and applies them together, so removal reuses the running-total path of
	 * addOperatorSeries. The TreeSet with StateChangeComparator gives the sorted set that path
	 * takes, and an empty list leads to its RSPException.
	 */
	@Override
	public void removeOperatorList(List<Operator<Integer>> series){
		
		SortedSet<Operator<Integer>> negativeSeries = new TreeSet<Operator<Integer>>(new StateChangeComparator());
		for (Iterator<Operator<Integer>> iterator = series.iterator(); iterator
				.hasNext();) {
			Operator<Integer> operator = iterator.next();
			IntegerChange negative = new IntegerChange(operator.getStateVariableId(), operator.getTime(), -operator.getValue());
			negativeSeries.add(negative);
		}
		addOperatorSeries(negativeSeries);
		if(RSPContainerHelper.hasIntrinsicInfinispanSupport()){
			RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
		}
	}
	
	/**
	 * Sorts a copy with OperatorComparator and keeps a running sum. It returns the highest
	 * positive sum with the time of the first operator reaching it, or null if the sum never rises
	 * above 0. Example: +3 at 5, -1 at 7, +2 at 9 in that order give sums 3, 2 and 4, so the
	 * result is +4 at 9.
	 */
	@Override
	public Operator<Integer> getMaximumIncrease(List<Operator<Integer>> operatorSeries) {
		List<Operator<Integer>> operatorList = new ArrayList<Operator<Integer>>(
				operatorSeries);
		Collections.sort(operatorList, new OperatorComparator());
		int maxCapacity = 0;
		long startingAt = 0;
		int actualCapacity = 0;
		for (Iterator<Operator<Integer>> iterator = operatorList.iterator(); iterator
				.hasNext();) {
			Operator<Integer> currentOperator = iterator.next();
			actualCapacity += currentOperator.getValue();
			if (actualCapacity > maxCapacity) {
				maxCapacity = actualCapacity;
				startingAt = currentOperator.getTime();
			}
		}
		if (maxCapacity == 0) {
			return null;
		}
		return new IntegerChange(id, startingAt,
				maxCapacity);
	}
	
	/**
	 * Adds all deltas and stamps the total with the latest operator time, with 0 as the floor when
	 * no time is positive. A zero total, including an empty list, returns null. Example: +2 at 4
	 * and -5 at 9 give -3 at 9.
	 */
	@Override
	public Operator<Integer> getOperatorSum(
			List<Operator<Integer>> operatorList) {
		int totalSum = 0;
		long time = 0L;
		for (Iterator<Operator<Integer>> iterator = operatorList.iterator(); iterator
				.hasNext();) {
			Operator<Integer> currentOperator = iterator.next();
			totalSum += currentOperator.getValue();
			if (currentOperator.getTime() > time) {
				time = currentOperator.getTime();
			}
		}
		if (totalSum == 0) {
			return null;
		}
		return new IntegerChange(id, time, totalSum);
	}
	
	@Override
	/**
	 * A negative maximum increase is the same as the maximum decrease
	 * 
	 * @param operatorSeries
	 * 
	 * @return equivalent to the maximum increase for the negative operator series; null if this is null (like maximum decrease, there is a null semantics indicating no decrease)
	 * 
	 */
	
	public Operator<Integer> getMaximumDecrease(
			List<Operator<Integer>> operatorSeries) {
		List<Operator<Integer>> negativeList = new ArrayList<Operator<Integer>>(
				operatorSeries);
		Collections.sort(negativeList, new OperatorComparator());
		int maxCapacity = 0;
		long startingAt = 0;
		int actualCapacity = 0;
		for (Iterator<Operator<Integer>> iterator = negativeList.iterator(); iterator
				.hasNext();) {
			Operator<Integer> currentOperator = iterator.next();
			actualCapacity += currentOperator.getValue();
			// Tracks the most negative running sum, and the strict comparison keeps the first
			// operator reaching it. Example: -2 at 1, +1 at 2, -3 at 3 give sums -2, -1 and -4, so
			// the result is -4 at 3; a sum that never drops below 0 gives null.
			if (actualCapacity < maxCapacity) {
				maxCapacity = actualCapacity;
				startingAt = currentOperator.getTime();
			}
		}
		if (maxCapacity == 0) {
			return null;
		}
		return new IntegerChange(id, startingAt, maxCapacity);
	}

	/**
	 * Only increases are accepted here, and a decrease throws RSPException. The increase is
	 * allowed when the actual maximum plus it stays at or below upperBound: with upperBound 10 and
	 * an actual maximum of 7, +3 passes and +4 does not.
	 */
	@Override
	public boolean allowedFromMaxBound(Operator<Integer> operator) {
		if (operator.getValue() < 0){
			throw new RSPException("allowed from max should not be called with a decrease", "rsp.statevariable.allowedFromMax");
		}
		int newMax = operator.getValue()+getActualMax().getValue();
		if (newMax <= upperBound){
			return true;
		}
		return false;	
	}

	/**
	 * Only decreases are accepted here, and an increase throws RSPException. With lowerBound 0 and
	 * an actual minimum of 2, -2 passes and -3 does not.
	 */
	@Override
	public boolean allowedFromMinBound(Operator<Integer> operator) {
		if (operator.getValue() > 0){
			throw new RSPException("allowed from min should not be called with an increase", "rsp.statevariable.allowedFromMin");
		}
		int newMin = operator.getValue()+getActualMin().getValue();
		if (newMin >= lowerBound){
			return true;
		}
		return false;	
	}

	/**
	 * On first use the level in force at time 0 is cached in actualMax, so later calls and
	 * changeActualMax build on it. Later results are new values stamped with the current clock
	 * time.
	 */
	@Override
	public StateValue<Integer> getActualMax() {
		if (actualMax != null){
			return new IntegerValue(this,System.currentTimeMillis(),actualMax);
		} else{
			StateValue<Integer> initialState = getValueAt(0);
			actualMax = initialState.getValue();
			return initialState.getCopy();
		}
	}	
	
	/**
	 * Same lazy seeding as getActualMax, for actualMin.
	 */
	@Override 
	public StateValue<Integer> getActualMin() {
		if (actualMin != null){
			return new IntegerValue(this,System.currentTimeMillis(),actualMin);
		} else{
			StateValue<Integer> initialState = getValueAt(0);
			actualMin = initialState.getValue();
			return initialState.getCopy();
		}
	}

	/**
	 * True when the level lies below lowerBound or above upperBound; both bounds themselves count
	 * as allowed.
	 */
	@Override
	public boolean violatesBound(StateValue<Integer> value) {
		Integer intValue = value.getValue();
		if (lowerBound.compareTo(intValue) > 0 || upperBound.compareTo(intValue)<0){
			return true;
		}
		return false;
	}
	
}
