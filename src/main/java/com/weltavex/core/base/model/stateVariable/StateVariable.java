package com.weltavex.core.base.model.stateVariable;

import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.helper.Locator;

import java.util.Collection;
import java.util.List;
import java.util.SortedSet;

import org.dom4j.Element;

/**
 * A StateVariable's state is a set of time,value pairs, ordered by their time
 * value. Applied operators manipulate these pairs.
 */
public interface StateVariable<T> extends IAgentObject {

	/**
	 * @see com.weltavex.core.base.model.IAgentObject#getId()
	 */
	@Override
	public String getId();

	@Override
	public void setId(String id);

	/**
	 * @see com.weltavex.core.base.model.IAgentObject#getName()
	 */
	@Override
	public String getName();

	/**
	 * @see com.weltavex.core.base.model.IAgentObject#setName(String)
	 */
	@Override
	public void setName(String name);

	public Long getOid();

	public void setOid(Long oid);

	/**
	 * Returns the parent resource of this state variable.
	 * @return the parent resource
	 */
	public Resource getParent();
	/**
	 * Sets the parent element of this state variable.
	 * @param parent the parent resource
	 */
	public void setParent(Resource parent);

	/**
	 * Slotted implementations throw RSPException if the operator's time is not a multiple of their
	 * slot size.
	 */
	public void removeOperator(Operator<T> operator);

	public void removeOperatorList(List<Operator<T>> operatorList);

	public void addOperator(Operator<T> operator);

	/**
	 * The slotted Element constructors call this once for every StateValue child, and they require
	 * at least one.
	 */
	public void add(StateValue<T> value);

	/**
	 * This will return the valid value at time, this may be a past state
	 * value, valid at the params time, or a future planned state
	 * value.
	 * @param time the time point the valid value has been search at
	 * @return the valid value at time
	 */
	public StateValue<T> getValueAt(long time);

	/**
	 * Ordered by time, as the type comment states.
	 */
	public SortedSet<StateValue<T>> getValues();

	public List<StateValue<T>> getValueHead(long time);

	public List<StateValue<T>> getValueTail(long time);

	public void removeValues(Collection<StateValue<T>> stateValuesToRemove);

	public void removeValue(StateValue<T> valueToRemove);

	@Override
	public Element toDom();

	/**
	 * Slotted implementations return a variable of their own class with the same slot size, and
	 * each value is rebuilt with the copy as its parent.
	 */
	public StateVariable<T> getCopy();

	/**
	 * Returns the state value containing the actual minimum of this state variable.
	 * @return the actual minimum state value
	 */
	public StateValue<T> getActualMin();
	/**
	 * Returns the state value containing the actual maximum of this state variable.
	 * @return the actual maximum state value
	 */
	public StateValue<T> getActualMax();

	@Deprecated
	public StateValue<T> getActualState();

	@Deprecated
	public void setActualState(StateValue<T> actualState);

	@Deprecated
	public void changeActualState(Operator<T> newOperator);
	
	/**
	 * Slotted variables read this from the Bounds element's Upper attribute. If it is absent, the
	 * bound is the largest value of the type.
	 */
	public T getUpperBound();

	public void setUpperBound(T upperBound);

	/**
	 * Slotted variables read this from the Bounds element's Lower attribute. If it is absent, the
	 * bound is the smallest value of the type.
	 */
	public T getLowerBound();

	public void setLowerBound(T lowerBound);

	/**
	 * Returns whether the actual state satisfies the bounds for the incoming operator.
	 *
	 * @param operator the operator possibly violating bounds
	 * @return <code>true</code> if the bounds are satisfied for the given operator,
	 *         otherwise <code>false</code>.
	 */
	@Deprecated
	public boolean allowedFromActualState(Operator<T> operator);
	/**
	 * Returns <code>true</code> if the upper bound of this object is still satisfied
	 * for the given operator.
	 *
	 * @param operator the operator possibly violating bounds
	 * @return <code>true</code> if the upper bound is still satisfied for the given operator.
	 */
	public boolean allowedFromMaxBound(Operator<T> operator);
	/**
	 * Returns <code>true</code> if the lower bound of this object is still satisfied
	 * for the given operator.
	 * @param operator the operator possibly violating bounds
	 * @return <code>true</code> if the lower bound is still satisfied for the given operator.
	 */
	public boolean allowedFromMinBound(Operator<T> operator);

	/**
	 * Returns the latest start for the given value.
	 *
	 * @param time the first executable start-time to return the latest start
	 * @param y the amount of resource used by the new state
	 * @return the latest start time
	 */
	public long getLatestStart(long time,T y);

	/**
	 * Flags this state variable as hidden.
	 * @param mode flag to be set for this variables hidden state
	 */
	public void setHidden(boolean mode);

	/**
	 * Returns <code>true</code> if this is flagged as hidden,
	 * <code>false</code> otherwise.
	 *
	 * @return <code>true</code> if this is hidden, <code>false</code>
	 *         else.
	 */
	public boolean isHidden();

	/**
	 * Returns the set Interpretation.
	 * @return the set Interpretation
	 */
	public String getInterpretation();
	
	/**
	 * Sets the Interpretation.
	 * @param interpretation the new Interpretation.
	 */
	public void setInterpretation(String interpretation);
	
	/**
	 * Returns the set unit of measurement of this state variable.
	 * @return the set unit of measurement of this state variable
	 */
	public String getUom();
	
	/**
	 * Sets the unit of measurement.
	 * @param uom the name of the unit of measurement to set.
	 */
	public void setUom(String uom);

	/**
	 * @return the count of state values that are contained within this StateVariable
	 */
	public int getValuesSize();

	/**
	 * Slotted implementations round the start time up to a slot boundary first. They return
	 * Long.MAX_VALUE unchanged, without a search.
	 */
	@Deprecated
	public long getNextStart(long startAt, T minus, T plus,
			T carbonCopyIncrease);

	@Deprecated
	public long getNextEnd(long startAt, T plus, T carbonCopyIncrease,
			T carbonCopyDecrease);

	/**
	 * Slotted implementations round the time down first and return 0 for any time at or below 0.
	 */
	@Deprecated
	public long getPreviousEnd(long startAt, T plus, T carbonCopyIncrease,
			T carbonCopyDecrease);
	
	/**
	 * Slotted implementations round the time down first and return 0 for a time of exactly 0.
	 */
	@Deprecated
	public long getPreviousStart(long startAt, T x, T plus, T carbonCopyIncrease);

	/**
	 * Slotted implementations shrink the interval to slot boundaries first, rounding lower up and
	 * upper down.
	 */
	@Deprecated
	public TimeInterval getBackwardInterval(TimeInterval interval, long
			actualTime, T value, T stable, T carbonCopy);

	/**
	 * Slotted implementations shrink the interval the same way as in getBackwardInterval.
	 */
	@Deprecated
	public TimeInterval getForwardInterval(TimeInterval interval, long
			actualTime, T value, T stable, T carbonCopy);

	/**
	 * @see #getBackwardInterval(TimeInterval, long, Object, Object, Object)
	 */
	public TimeInterval getBackwardInterval(TimeInterval interval, long time, T value);
	/**
	 * @see #getForwardInterval(TimeInterval, long, Object, Object, Object)
	 */
	public TimeInterval getForwardInterval(TimeInterval interval, long time, T value);

	/**
	 * use the next start
	 *
	 * @see StateVariable#getNextStart(long, Object, Object, Object)
	 */
	public long getNextStart(long startAt, T plus);

	/**
	 * use the next end
	 *
	 * @see StateVariable#getNextEnd(long, Object, Object, Object)
	 */
	public long getNextEnd(long startAt, T plus);

	/**
	 * use the previous end
	 *
	 * @see StateVariable#getPreviousEnd(long, Object, Object, Object)
	 */
	public long getPreviousEnd(long startAt, T plus);

	/**
	 * use the previous start
	 *
	 * @see StateVariable#getPreviousStart(long, Object, Object, Object)
	 */
	public long getPreviousStart(long startAt, T plus);

	/**
	 * @see com.weltavex.core.base.model.IAgentObject#getLocator()
	 */
	@Override
	public Locator getLocator();

	/**
	 * Returns the type name of this state variable.
	 * @return the type name
	 */
	public String getType();

	/**
	 * Returns the maximum increase over the given operator series.
	 * @param operators the operators to be queried for the maximum increase
	 * @return the maximum increase
	 */
	public Operator<T> getMaximumIncrease(List<Operator<T>> operators);

	/**
	 * Returns the maximum decrease over the given operator series.
	 *
	 * @param operators the operators to be queried for the maximum decrease
	 * @return the maximum decrease
	 */
	public Operator<T> getMaximumDecrease(List<Operator<T>> operators);

	/**
	 * Use this to get the change of the given operators, ignoring interim minima and maxima.
	 * @param operators the operators to sum up
	 * @return a value representing the sum of change from first to last operator
	 */
	public Operator<T> getOperatorSum(List<Operator<T>> operators);
	/**
	 * Changes the actual min by the given operator.
	 * @param newOperator The new operator that got applied at this variable. 
	 */
	public void changeActualMin(Operator<T> newOperator);
	/**
	 * Changes the actual max by the given operator.
	 * 
	 * @param newOperator The new operator that got applied at this variable.
	 */
	public void changeActualMax(Operator<T> newOperator);
	
	/**
	 * Checks the given state value against the lower- and upperBound values of this state variable.
	 *
	 * @param newValue the new state value to check against the state variables upper- and lowerBound values
	 * @return the result of the bound check
	 */
	public boolean violatesBound(StateValue<T> newValue);
}
