package com.weltavex.core.base.model.stateVariable;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.query.comparator.OperatorComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import org.dom4j.Element;

/**
 * The State of an Boolean value is a special case, because it can only retreive the value zero or one.
 * It is not possible, to set arbitrary value for this object, so a lowerBound and upperBound are fixed.
 * The upperBound can only be reached by adding one to the actual value, and the LowerBound can only be
 * reached when subtracting one.
 */
public class BooleanState extends AbstractStateVariable<Boolean> {

	private static final long serialVersionUID = 1L;

	protected BooleanState() {
		super();
		lowerBound = false;
		upperBound = true;		
	}

	public BooleanState(String id, String name) {
		this.setId(id);
		this.setName(name);
		lowerBound = false;
		upperBound = true;
	}

	public BooleanState(String id, String name, String uom, String interpretation) {
		this.setId(id);
		this.setName(name);
		this.setUom(uom);
		this.setInterpretation(interpretation);
		lowerBound = false;
		upperBound = true;
	}
	
	public BooleanState(Element element) {
		super.fromDom(element);
		
		Element subElement;
		
		subElement = element.element("Bounds");
		if (subElement != null) {
			String temp;
			temp = subElement.attributeValue("Lower");
			if (temp != null) {
				// Boolean.valueOf returns false for any text other than "true" in any case.
				lowerBound = Boolean.valueOf(temp);
			}
			temp = subElement.attributeValue("Upper");
			if (temp != null) {
				upperBound = Boolean.valueOf(temp);
			}
		}
		// Missing bounds fall back to the full range false..true.
		if (lowerBound == null) {
			lowerBound = Boolean.FALSE;
		}
		if (upperBound == null) {
			upperBound = Boolean.TRUE;
		}
		
		Collection<Element> subElements = element.elements("StateValue");
		// At least one StateValue is required, since lookups by time rely on a value in effect.
		if (subElements.isEmpty()) {
			throw new RSPException("The initial value for state variable " + getId() + " is missing. Please add it to the XML definition",
					"rsp.statevariable.missingInitialValue", "id", getId());		
		}
		
		for (Element div : subElements) {
			add(new BooleanValue(div));
		}
	}
	
	@Override
	public void addOperator(Operator<Boolean> aOperator) {
		addValue(aOperator);

		// Each state change rewrites the stored trajectory, so the cached resource entry of the
		// parent is refreshed after it.
		if (RSPContainerHelper.hasIntrinsicInfinispanSupport()) {
			RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
		}
	}

	private void addValue(Operator<Boolean> aOperator) {
		
		long time = aOperator.getTime();
		boolean aValue = aOperator.getValue();

		BooleanValue existingValue = (BooleanValue) getValueAt(time);

		// getValueAt returns the value in effect at time, which may start earlier; only an equal
		// start time means a value already sits exactly at this instant.
		if (existingValue.getTime() == time) {

			//there is already a value at that time
			existingValue.addToValue(aValue);
			
			//check whether the existingValue is the same as its predecessor
			if (!duplicateValue(existingValue)) {
				if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
					//TODO besser saveOrUpdate?
					RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(existingValue);
				}
			} else {
				// A toggle at this time that restores the predecessor's state leaves no real
				// change, so the entry is dropped rather than kept as a no-op.
				values.remove(existingValue);
				if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
					RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().remove(existingValue);
				}
			}
		} else {
			//there is no StateValue object in the existing database for the time frame, so simply add a new object 
			BooleanValue newValue = new BooleanValue(this);
			newValue.setTime(time);
			boolean newBooleanValue = updateBooleanValue(aValue, existingValue);
			newValue.setValue(newBooleanValue);
			//check whether the new value is the same as its predecessor
			if (!duplicateValue(newValue)) {
				add(newValue);
				if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
					RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(newValue);
				}
			}
		}

		// Inserting or removing a toggle at time flips every later state, so all values after time
		// are inverted here to keep the trajectory consistent.
		updateTail(aOperator.getTime());
		

		if (RSPContainerHelper.hasIntrinsicInfinispanSupport()) {
			RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
		}
	}

	/**
	 * Flips the current state and returns it; asking for the state already held throws
	 * RSPException, so an operator must always change the state.
	 */
	private boolean updateBooleanValue(boolean targetState, BooleanValue currentState) {

		//Since there is only one bit of space, switching the actual value switches it in either direction
		if (targetState != currentState.getValue()) {
			return !currentState.getValue();
		}
		RSPException e = new RSPException(
				"The given state value cannot be set to state " + targetState,
				"rsp.statevariable.illegalStateChange");
		e.addProperty("stateVariable", getLocator().toString());
		e.addProperty("targetValue", Boolean.toString(targetState));
		throw e;
	}
	
	@Override
	public BooleanValue getActualState() {
		// A cached actual state wins; otherwise a copy of the value in effect at time 0 is
		// returned, so callers may change it freely.
		if (actualState != null) {
			return new BooleanValue(this, 0, actualState);
		} else {
			return ((BooleanValue) getValueAt(0)).getCopy();
		}
	}
	
	@Override
	public BooleanState getCopy() {
		BooleanState copy = new BooleanState();
		super.deepCopy(copy);

		for (Iterator iterator = values.iterator(); iterator.hasNext();) {
			BooleanValue temp = (BooleanValue) iterator.next();
			// Each value is recreated with the copy as its owner, so the copy shares no entries
			// with this variable.
			copy.add(new BooleanValue(copy, temp.getTime(), temp.getValue()));
		}

		return copy;
	}
	
	//TODO: we have four methods which only differ in one boolean variable, which shows if Start or End should be returned. 
	//This code could probably be simplified. However, it seems that this behaviour which triggers different actions isnt
	//inherit to the method itself but the caller should explicitly specify the requested information.
	
	/**
	 * Returns the closest change greater than time.
	 */
	@Deprecated
	@Override
	public long getNextEnd(long time, Boolean maximum, Boolean actualMaximum, Boolean granularity) {
		// Guard against time + 1 in getValueTail wrapping to Long.MIN_VALUE.
		if (time == Long.MAX_VALUE) {
			return Long.MAX_VALUE;
		}

		for (StateValue<Boolean> stateValue : getValueTail(time)) {
			if (!stateValue.getValue()) {
				return stateValue.getTime();
			}
		}
		
		return Long.MAX_VALUE;
	}
	
	@Override
	public long getNextEnd(long time, Boolean state) {
		if (time == Long.MAX_VALUE) {
			return Long.MAX_VALUE;
		}

		for (StateValue<Boolean> stateValue : getValueTail(time)) {
			if (stateValue.getValue().booleanValue() == state.booleanValue()) {
				return stateValue.getTime();
			}
		}
		
		return Long.MAX_VALUE;
	}
	
	/**
	 * Returns the closest change greater than time or time if the state is met.
	 */
	@Deprecated
	@Override
	public long getNextStart(long time, Boolean min, Boolean actualMin, Boolean granularity) {
		if (time == Long.MAX_VALUE) {
			return Long.MAX_VALUE;
		}
		long result = Long.MAX_VALUE;

		if (!getValueAt(time).getValue()) {
			for (StateValue<Boolean> stateValue : getValueTail(time)) {
				if (stateValue.getValue()) {
					return stateValue.getTime();
				}
			}
		} else {
			result = time;
		}

		logger.debug("return " + result);
		return result;
	}
	
	@Override
	public long getNextStart(long time, Boolean state) {
		if (time == Long.MAX_VALUE) {
			return Long.MAX_VALUE;
		}
		long result = Long.MAX_VALUE;

		if (getValueAt(time).getValue().booleanValue() == state.booleanValue()) {
			for (StateValue<Boolean> stateValue : getValueTail(time)) {
				if (stateValue.getValue().booleanValue() != state.booleanValue()) {
					return stateValue.getTime();
				}
			}
		} else {
			result = time;
		}

		logger.debug("return " + result);
		return result;
	}

	/**
	 * Returns the closest change smaller than time.
	 * 
	 * Defensive Programming: getPreviousEnd may return values >= start due to the fact that getPreviousStart might be
	 * called with start + 1 hence !!!
	 * 
	 * If "time" is a change/state switch then getPreviousStart will return "time" and therefore the end will be >= time. However,
	 * this violates the definition of half open intervals that the end hast to be larger than the start !
	 * 
	 * The getPreviousStart(start + 1) call can be found in IntervalFF.size()
	 * 
	 */
	@Deprecated
	@Override
	public long getPreviousEnd(long time, Boolean maximum, Boolean actualMaximum, Boolean granularity) {
		// Looks at time - 1 because the state just before time decides the end; times at or below
		// zero give 0.
		if (time <= 0) {
			return 0;
		}

		// A false state before time means the true run ended earlier; the entry after the last
		// true value in the head is its end.
		if (!getValueAt(time - 1).getValue()) {
			List<StateValue<Boolean>> headValues = getValueHead(time - 1);
			for (int i = headValues.size() - 1; i >= 0; i--) {
				if (headValues.get(i).getValue()) {
					//if this value is the last in the headValue list, the previous end can only be before the given time
					//if time also is a change time, the value before the time itself should be returned !
					if (i == headValues.size() - 1) {
						return time;
					} else {
						return headValues.get(i + 1).getTime();
					}
				}
			}
			return 0;
		} else {
			return time;
		}
	}
	
	@Override
	public long getPreviousEnd(long time, Boolean state) {
		if (time <= 0) {
			return 0;
		}
		
		if (!getValueAt(time - 1).getValue()) {
			List<StateValue<Boolean>> headValues = getValueHead(time - 1);
			for (int i = headValues.size() - 1; i >= 0; i--) {
				if (headValues.get(i).getValue()) {
					//if this value is the last in the headValue list, the previous end can only be before the given time
					//if time also is a change time, the value before the time itself should be returned !
					if (i == headValues.size() - 1) {
						return time;
					} else {
						return headValues.get(i + 1).getTime();
					}
				}
			}
			return 0;
		} else {
			return time;
		}
	}


	@Deprecated
	@Override
	public long getPreviousStart(long time, Boolean min, Boolean actualMin, Boolean granularity) {
		long result = 0;
		if (time != 0) {
			if (getValueAt(time - 1).getValue()) {
				List<StateValue<Boolean>> headValues = getValueHead(time - 1);
				for (int i = headValues.size() - 1; i >= 0; i--) {
					if (!headValues.get(i).getValue()) {
						return headValues.get(i + 1).getTime();
					}
				}
			} else {
				result = time;
			}
		}
		return result;
	}
	
	@Override
	public long getPreviousStart(long time, Boolean state) {
		long result = 0;
		if (time != 0) {
			if (getValueAt(time - 1).getValue()) {
				List<StateValue<Boolean>> headValues = getValueHead(time - 1);
				for (int i = headValues.size() - 1; i >= 0; i--) {
					if (!headValues.get(i).getValue()) {
						return headValues.get(i + 1).getTime();
					}
				}
			} else {
				result = time;
			}
		}
		return result;
	}

	@Override
	public void removeOperator(Operator<Boolean> aOperator) {
		long time = aOperator.getTime();
		BooleanValue existingValue = (BooleanValue) getValueAt(time);
		
		if (existingValue.getTime() == time) {
			// Dropping the toggle that starts at time undoes it; updateTail then re-inverts the
			// values after it.
			values.remove(existingValue);
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
				RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().remove(existingValue);
			}
		} else {
			BooleanValue addValue = new BooleanValue(this);
			// No entry starts at time, so undoing the operator is done by inserting the opposite
			// of the state in effect there; updateTail then flips the later values back.
			addValue.setValue(!existingValue.getValue());
			addValue.setTime(time);
			add(addValue);
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
				RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(addValue);
			}
		}

		updateTail(time);
		
		if (RSPContainerHelper.hasIntrinsicInfinispanSupport()) {
			RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
		}
	}
	
	private void updateTail(long aTime) {

		// This value serves only as a search key for tailSet, so it needs no owner.
		BooleanValue uv = new BooleanValue(null, aTime, false);
		uv.setTime(aTime);
		SortedSet<StateValue<Boolean>> svs = values.tailSet(uv);
		
		if (svs.isEmpty()) {
			return;
		}
		
		Iterator<StateValue<Boolean>> it = svs.iterator();
		
		// An entry exactly at aTime was just set by the caller and must not be flipped a second
		// time.
		if (svs.first().getTime() == aTime) {
			it.next();
		}
		
		while(it.hasNext()) {
			StateValue<Boolean> vs = it.next();
			vs.setValue(!vs.getValue());
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
				RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(vs);
			}	
		}
		if (RSPContainerHelper.hasIntrinsicInfinispanSupport()) {
			RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
		}
	}
	
	@Override
	public void setActualState(StateValue<Boolean> stateValue) {
		this.actualState = stateValue.getValue();
	}
	
	@Override
	public Element toDom() {
		Element element;
		element = super.toDom("StateVariable");

		// The class name is stored so the variable type can be recreated from XML.
		element.addAttribute("Variable", this.getClass().getName());

		return element;
	}
	
	@Override
	public boolean allowedFromActualState(Operator<Boolean> operator) {

		boolean aValue = ((BooleanChange)operator).getValue();
		boolean actualValue = getActualState().getValue();
		
		// XOR is true only when the operator's value differs from the current state, i.e. when it
		// actually toggles.
		return actualValue ^ aValue;

	}
	
	@Override
	public void changeActualState(Operator<Boolean> operator) {
		actualState = updateBooleanValue(operator.getValue(), getActualState());
		
		if (RSPContainerHelper.hasIntrinsicInfinispanSupport()) {
			RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
		}
	}
	
	/**
	 * Returns the latest state transition of the searched state
	 * from a given starting point searching 2Past.
	 * Returns Long.MAX_VALUE if no state transition is found
	 * of the searchedValue is not active in the planning horizon
	 * 
	 * @param timeOfTransition
	 *            - the starting point (2Past)
	 * @param searchedValue
	 *            - the searched state
	 * @return the state transition time or Long.MAX_VALUE if it doesnt find
	 *         any
	 */
	@Override
	public long getLatestStart(long timeOfTransition, Boolean searchedValue) {
		

		List<StateValue<Boolean>> plannedStateList = getValueTail(timeOfTransition);
		
		if (plannedStateList.size() == 0) {
			// the only state
			boolean actualState= 
				getValueAt(timeOfTransition).getValue();
				if (!searchedValue) {

					// With no later changes, the state at timeOfTransition is the only one; its
					// time is returned only if it matches searchedValue.
					return (!actualState ? timeOfTransition : Long.MAX_VALUE);
				} else {
					return (actualState ? timeOfTransition : Long.MAX_VALUE);
				}
			}

		// Scanning the later changes from the end makes the latest matching change win.
		Collections.reverse(plannedStateList);

		for (StateValue<Boolean> stateValue : plannedStateList) {

			if (!searchedValue && !stateValue.getValue()) {
				return stateValue.getTime();
			}
			if (searchedValue && stateValue.getValue()) {
				return stateValue.getTime();
			}

		}

		// no value with the searched state exists, so the searched Boolean state is
		// not active in the planning horizon
		return Long.MAX_VALUE;
	}

	@Override
	public List<StateValue<Boolean>> getValueHead(long time) {
		ArrayList<StateValue<Boolean>> temparray;
		synchronized (values) {
			StateValue<Boolean> targetState = new BooleanValue(
					this);
			// Using time + 1 makes the head set include a value starting exactly at time.
			targetState.setTime(time + 1);

			SortedSet<StateValue<Boolean>> sub = values.headSet(targetState);
			temparray = new ArrayList<StateValue<Boolean>>(sub);
		}
		return (temparray);

	}

	/**
	 * Returns the values of this state variable which start after the given time.
	 */
	@Override
	public List<StateValue<Boolean>> getValueTail(long time) {
		ArrayList<StateValue<Boolean>> temparray;

		synchronized (values) {
			StateValue<Boolean> targetState = new BooleanValue(
					this);
			// Using time + 1 excludes a value starting exactly at time, so only strictly later
			// changes are returned; time must be below Long.MAX_VALUE or this wraps around.
			targetState.setTime(time + 1);

			SortedSet<StateValue<Boolean>> sub = values.tailSet(targetState);
			temparray = new ArrayList<StateValue<Boolean>>(sub);
		}
		return (temparray);
	}

	@Deprecated
	@Override
	public TimeInterval getBackwardInterval(TimeInterval start, long duration, Boolean maximum, Boolean actualMaximum, Boolean granularity) {
		return getBackwardInterval(start, duration, maximum);
	}
	
	@Override
	public TimeInterval getBackwardInterval(TimeInterval start, long duration, Boolean state) {

		long actStart = start.getLower();
		long actEnd = start.getUpper();

		if (actEnd <= actStart) {
			return null;
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("entering with start " + actEnd);
			logger.debug("entering with duration " + duration);
		}
		
		//special handling for duration of 0
		if (duration == 0) {
			// Passing actEnd + 1 lets a state change exactly at actEnd count as a previous end.
			long previousEnd = getPreviousEnd(actEnd + 1, state);
			//return if there is a valid previous end time
			if (previousEnd >= actStart) {
				long as = Math.min(previousEnd, actEnd);
				return new TimeInterval(as, as);
			}
			return null;
		}
		
		// we start at the upper bound and go back in time until an interval of at least duration is found
		actStart = start.getUpper();
		long length = 0;
		// Walks back one interval at a time from the upper bound, stopping once the last found
		// interval reaches the requested duration or leaves start.
		while (actEnd > start.getLower() && actStart >= start.getLower() && length >= 0 && length < duration) {
			actEnd = getPreviousEnd(actStart, state);
			actStart = getPreviousStart(actEnd, state);
			length = actEnd - actStart;
		}
		
		// A result is accepted only if a span of the full duration still fits above the lower
		// bound of start.
		if ((actEnd - duration >= start.getLower()) && (actStart >= start.getLower())) {
			return new TimeInterval(actStart, actEnd);
		}

		return null;
	}
	
	@Deprecated
	@Override
	public TimeInterval getForwardInterval(TimeInterval start, long duration, Boolean max, Boolean actualMax, Boolean granularity) {
		return getForwardInterval(start, duration, max);
	}
	
	@Override
	public TimeInterval getForwardInterval(TimeInterval start, long duration, Boolean state) {

		long actStart = start.getLower();
		long actEnd = start.getLower();
		
		if (actStart >= start.getUpper() && duration > 0) {
			return null;
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("entering with start " + start.getUpper());
			logger.debug("entering with duration " + duration);
		}
		
		//special handling for duration of 0
		if (duration == 0) {
			long nextStart = getNextStart(actStart, state);
			//return if there is a valid next start time
			if (nextStart >= actStart && nextStart <= start.getUpper() && nextStart != Long.MAX_VALUE) {
				long as = Math.max(nextStart, actStart);
				return new TimeInterval(as, as);
			}
			return null;
		}
		
		// Boolean has only granularity of 1
		//we need to go forward until we have a big difference
		// we start at (start) and go forward in time until (actEnd - actStart >= duration) || (actStart >= anchorTime.getUpper())
		for (actEnd = actEnd, actStart = actStart; actStart < start.getUpper() && actEnd <= start.getUpper() && (actEnd - actStart >= 0) && (actEnd - actStart < duration); actStart = getNextStart(actEnd, state), actEnd = getNextEnd(actStart, state));
		
		// No further start exists in the trajectory, so no interval can be found.
		if (actStart == Long.MAX_VALUE) {
			return null;
		}
		//TODO remove then checks?
		if (actStart != start.getUpper() && (actStart <= start.getUpper() - duration) && (actEnd <= start.getUpper())) {
			return new TimeInterval(actStart, actEnd);
		}

		return null;
	}

	@Override
	public String getType() {
		return "Boolean";
	}

	@Override
	public StateValue<Boolean> getValueAt(long time) {
		if (time == Long.MIN_VALUE) {
			time = time + 1;
		}
		StateValue<Boolean> targetState = new BooleanValue(null, time, false);
		targetState.setTime(time);

		return (getValueAt(targetState));
	}

	/** 
	 * Remove a list of operators which correspond to a changed local state trajectory 
	 * TODO: this is a trivial case which only iterates over the set of values to be removed. However, the values to be removed are just the
	 * state variable values starting from the start of the affected local state trajectory. In case of many updates this could be done better.
	 * Moreover, this is code is probably not sufficiently tested !
	 * 
	 * @param operator the operators to be removed
	 */
	@Override
	public void removeOperatorList(List<Operator<Boolean>> operator) {
		for (Operator<Boolean> operatorToBeRemoved: operator) {
			removeOperator(operatorToBeRemoved);
		}

		if (RSPContainerHelper.hasIntrinsicInfinispanSupport()) {
			RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
		}
	}

	
	@Override
	public void addOperatorSeries(SortedSet<Operator<Boolean>> something) throws RSPException{
		
		if (something.isEmpty()) {
			throw new RSPException("Error in FloatState.AddOperatorSeries: $something contains no values!", 
					"rsp.null", "something", something.toString());
		}
		
		for (Operator<Boolean> fcs : something) {
			addOperator(fcs);
		}
		
		if (RSPContainerHelper.hasIntrinsicInfinispanSupport()) {
			RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
		}
	}
	
	@Override
	public Operator<Boolean> getMaximumIncrease(List<Operator<Boolean>> state) {
		if (state.isEmpty()) {
			return null;
		}
		
		List<Operator<Boolean>> sorted = new ArrayList<Operator<Boolean>>(state);
		Collections.sort(sorted, new OperatorComparator());
		
		if (!isSequenceValid(sorted)) {
			RSPException e = new RSPException("Illegal operator series of type boolean", "rsp.statevariable.illegalOperatorSequence");
			e.addProperty("$series", state.toString());
			e.addProperty("$type", "Boolean");
			throw e;
		}
		
		Operator<Boolean> first = sorted.get(0);
		
		// In a valid alternating series only the first operator can be the largest single step up,
		// so it is returned when it sets true.
		if (first.getValue()) {
			return new BooleanChange(getId(), first.getTime(), true);
		}
		
		return null;
	}

	@Override
	public Operator<Boolean> getOperatorSum(List<Operator<Boolean>> state) {
		if (state.isEmpty()) {
			return null;
		}
		
		List<Operator<Boolean>> sorted = new ArrayList<Operator<Boolean>>(state);
		Collections.sort(sorted, new OperatorComparator());
		
		if (!isSequenceValid(sorted)) {
			RSPException e = new RSPException("Illegal operator series of type boolean", "rsp.statevariable.illegalOperatorSequence");
			e.addProperty("$series", state.toString());
			e.addProperty("$type", "Boolean");
			throw e;
		}
		
		int size = sorted.size();
		Operator<Boolean> last = sorted.get(size - 1);
		
		// An odd number of alternating toggles nets to one change with the last operator's value;
		// e.g. true, false, true at 5, 8, 9 sum to true at 9, while an even count cancels to null.
		if ((size & 1) == 1) {
			return new BooleanChange(id, last.getTime(), last.getValue());
		}
		
		return null;
	}

	// TODO: write unit tests for this!
	private boolean isSequenceValid(List<Operator<Boolean>> sorted) {
		
		if (sorted.isEmpty()) {
			return true;
		}
		
		// Seeding with the negation of the first value lets the first operator pass, so only
		// adjacent equal values fail; e.g. true, false, true is valid, true, true is not.
		boolean lastValue = !sorted.get(0).getValue();
		
		for (Operator<Boolean> operator : sorted) {
			boolean actValue = operator.getValue();
			if (actValue == lastValue) {
				return false;
			} else {
				lastValue = actValue;
				continue;
			}
		}
		
		return true;
	}

	@Override
	public Operator<Boolean> getMaximumDecrease(List<Operator<Boolean>> state) {
		if (state.isEmpty()) {
			return null;
		}
		
		List<Operator<Boolean>> sorted = new ArrayList<Operator<Boolean>>(state);
		Collections.sort(sorted, new OperatorComparator());
		
		if (!isSequenceValid(sorted)) {
			RSPException e = new RSPException("Illegal operator series of type boolean", "rsp.statevariable.illegalOperatorSequence");
			e.addProperty("$series", state.toString());
			e.addProperty("$type", "Boolean");
			throw e;
		}
		
		Operator<Boolean> first = sorted.get(0);
		
		// Symmetric to getMaximumIncrease: only a first operator setting false is a decrease.
		if (!first.getValue()) {
			return new BooleanChange(getId(), first.getTime(), false);
		}
		
		return null;
	}

	@Override
	public boolean allowedFromMaxBound(Operator<Boolean> windup) {
		//only an increase is allowed here
		if (!windup.getValue()) {
			throw new RSPException("allowed from max should not be called with a decrease", "rsp.statevariable.allowedFromMax");
		}
		
		// Allowed only when the increase differs from the current maximum, i.e. the maximum is
		// still false.
		return windup.getValue() ^ getActualMax().getValue();
	}

	@Override
	public boolean allowedFromMinBound(Operator<Boolean> windup) {
		//only a decrease is allowed here
		if (windup.getValue()) {
			throw new RSPException("allowed from min should not be called with an increase", "rsp.statevariable.allowedFromMin");
		}
		
		// A decrease is allowed only while the current minimum is still true.
		return getActualMin().getValue();
	}

	@Override
	public void changeActualMax(Operator<Boolean> windup) {
		actualMax = windup.getValue();
	}

	@Override
	public void changeActualMin(Operator<Boolean> windup) {
		actualMin = windup.getValue();
	}

	@Override
	public StateValue<Boolean> getActualMax() {
		// The first call caches the value in effect at time 0; later calls return the cache
		// stamped with the current wall-clock time instead of the stored value's time.
		if (actualMax != null) {
			return new BooleanValue(this, System.currentTimeMillis(), actualMax);
		} else {
			StateValue<Boolean> maxValue = getValueAt(0);
			actualMax = maxValue.getValue();
			return maxValue.getCopy();
		}
	}

	@Override
	public StateValue<Boolean> getActualMin() {
		// Cached the same way as getActualMax.
		if (actualMin != null) {
			return new BooleanValue(this, System.currentTimeMillis(), actualMin);
		} else {
			StateValue<Boolean> maxValue = getValueAt(0);
			actualMin = maxValue.getValue();
			return maxValue.getCopy();
		}
	}

	@Override
	public boolean violatesBound(StateValue<Boolean> stateValue) {
		Boolean aValue = stateValue.getValue();
		// Boolean orders false before true, so with the default bounds false..true no value
		// violates; e.g. Lower="true" from XML makes false a violation.
		if ((lowerBound.compareTo(aValue) <= 0) && (upperBound.compareTo(aValue) >= 0)) {
			return false;
		} else {
			return true;
		}
	}
}
