/*
 * Holds the time-sorted values of a string state variable and applies, undoes and queries string
 * changes against them. addOperator and addOperatorSeries insert a StringValue at the operator's
 * time, shifting it 10 ms later on a conflict. When the container reports intrinsic persistence,
 * each new value is also saved through the state value DAO. removeOperator deletes a matching
 * value and its stored copy. Lookups probe the sorted values set with a dummy StringValue at a
 * chosen time. Bounds, interval searches and operator aggregates return null, true, no-ops or
 * not-implemented exceptions.
 */
package com.weltavex.core.base.model.stateVariable;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.xmlio.DomHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class StringState extends AbstractStateVariable<String> {

	private static final long serialVersionUID = 1L;

	protected StringState() {
	}

	public StringState(String id, String name) {
		this.setId(id);
		this.setName(name);
	}

	public StringState(String id, String name, String uom, String interpretation) {
		this(id, name);
		this.setUom(uom);
		this.setInterpretation(interpretation);
	}

	@Override
	public StringState getCopy() {
		// deepCopy copies the inherited fields first. Each value is then rebuilt with result as
		// its parent, so the copy's values do not refer back to this variable.
		StringState result = new StringState();
		super.deepCopy(result);

		for (StateValue<String> aValue : this.values) {
			result.add(new StringValue(result, aValue.getTime(), aValue.getValue()));
		}

		return result;
	}

	@Override
	public void removeOperator(Operator<String> operator) {
		long time = operator.getTime();
		// If the value found for this time does not start exactly at it, the method does nothing.
		StringValue existingValue = (StringValue) this.getValueAt(time);
		if (existingValue.getTime() == time) {
			// An entry at the same time with a different value counts as an illegal undo. An
			// RSPException carrying time, value, variable id and the existing value is thrown, and
			// nothing is removed.
			if (existingValue.getValue().equals(operator.getValue())) {
				this.values.remove(existingValue);

				// Update Database
				if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
					RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().remove(existingValue);
				}
			} else {
				RSPException error = new RSPException(
						"Trying to undo the operator with value " + operator.getValue() + " at time "
								+ ISO8601FormatFactory.getInstance().getDateFormat().format(time)
								+ " on State Variable " + this.getId()
								+ " but a different value is set there (value: " + existingValue.getValue() + " ).",
						"rsp.statevariable.illegalUndoStringStateChange");
				error.addProperty("time",
						(ISO8601FormatFactory.getInstance().getDateFormat().format(time)));
				error.addProperty("value", operator.getValue());
				error.addProperty("variable", this.getId());
				error.addProperty("existingVal", existingValue.getValue());
				throw error;
			}
		}

	}

	/**
	 * Internal method for adding values to the state value set. If a different
	 * value already exists at the operator's time, the operator and the new
	 * value are moved 10 ms later.
	 * 
	 * @param operator
	 */
	private void addValue(Operator<String> operator) {
		long time = operator.getTime();
		String value = operator.getValue();

		StringValue existingValue = (StringValue) this.getValueAt(time);
		// Example: "A" starts at 1000 and the operator sets "B" at 1000. The operator's own time
		// becomes 1010 and "B" is added at 1010, so a later removeOperator looks at 1010. If the
		// entry at 1000 already holds "B", or starts at another time, the else branch adds at
		// 1000.
		if (existingValue.getTime() == time && !existingValue.getValue().equals(value)) {
			operator.setTime(time + 10);
			StringValue newValue = new StringValue(this);
			newValue.setTime(time + 10);
			newValue.setValue(value);
			this.add(newValue);
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
				RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(newValue);
			}

		} else {
			StringValue newValue = new StringValue(this);
			newValue.setTime(time);
			newValue.setValue(value);
			this.add(newValue);

			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
				RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(newValue);
			}
		}

	}

	@Override
	public void addOperator(Operator<String> operator) {
		this.addValue(operator);
	}

	/**
	 * The probe sits at time + 1; for time 1000, tailSet starts from a probe at 1001. The list is
	 * copied while holding the lock on values, so callers get a snapshot.
	 */
	public List<StateValue<String>> getValueTail(long time) {

		synchronized (this.values) {
			StringValue fakeValue = new StringValue(this);
			fakeValue.setTime(time + 1);
			SortedSet<StateValue<String>> tail = this.values.tailSet(fakeValue);
			List<StateValue<String>> list = new ArrayList<StateValue<String>>(tail);
			return (list);
		}
	}

	@Override
	public Element toDom() {
		// Writes Id, Name and the concrete class name, then one StateValue child per stored value
		// in set order.
		Element e = DocumentFactory.getInstance().createElement("StateVariable");
		e.addAttribute("Id", this.id);
		e.addAttribute("Name",
				this.name);
		e.addAttribute("Variable", this.getClass().getName());		

		List<Element> list = new ArrayList<Element>();
		for (StateValue<String> aValue : this.values) {
			list.add(aValue.toDom());
		}
		DomHelper.addTo(e, list);
		return e;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public StringValue getActualState() {
		// When an actual state is tracked, a fresh value stamped with the current clock is
		// returned. Otherwise a copy of the value at time 0 is returned, so callers cannot alter
		// the stored entry.
		return (this.actualState != null ? new StringValue(this, System.currentTimeMillis(), this.actualState)
				: (StringValue) this.getValueAt(0).getCopy());
	}

	@Override
	public void setActualState(StateValue<String> actState) {
		this.actualState = actState.getValue();
	}

	@Override
	public void changeActualState(Operator<String> stateChange) {
		this.actualState = stateChange.getValue();
	}

	public StringState(Element e) {
		super.fromDom(e);
		// The bound fields get fixed placeholder strings, but getLowerBound and getUpperBound
		// ignore them and return null.
		this.lowerBound = "lb";
		this.upperBound = "ub";

		@SuppressWarnings("unchecked")
		Collection<Element> c = e.elements("StateValue");

		// At least one StateValue child must supply the initial value, otherwise construction
		// fails with an RSPException.
		if (c.isEmpty())
			throw new RSPException("The initial value for state variable " + this.getId()
					+ " is missing. Please add it to the XML definition", "rsp.statevariable.missingInitialValue",
					"id", this.getId());
		for (Element aValue : c) {
			this.add(new StringValue(aValue));
		}

	}

	@Override
	public long getNextEnd(long time, String uom, String interpretation, String reference) {
		// This and the other deprecated four-argument forms pass uom as the reference to the
		// two-argument overload. That overload always throws a not-implemented RSPException naming
		// the method and class.
		return this.getNextEnd(time, uom);
	}

	public long getNextEnd(long time, String reference) {
		RSPException exception = new RSPException("not implemented", "rsp.notImplemented");
		exception.addProperty("methodName", "getNextEnd");
		exception.addProperty("className", this.getClass().getSimpleName());
		throw exception;
	}

	@Override
	@Deprecated
	public long getNextStart(long time, String uom, String interpretation, String reference) {
		return this.getNextStart(time, uom);
	}

	public long getNextStart(long time, String reference) {
		RSPException exception = new RSPException("not implemented", "rsp.notImplemented");
		exception.addProperty("methodName", "getNextStart");
		exception.addProperty("className", this.getClass().getSimpleName());
		throw exception;
	}

	@Override
	@Deprecated
	public long getPreviousEnd(long time, String uom, String interpretation, String reference) {
		return this.getPreviousEnd(time, uom);
	}

	public long getPreviousEnd(long time, String reference) {
		RSPException exception = new RSPException("not implemented", "rsp.notImplemented");
		exception.addProperty("methodName", "getPreviousEnd");
		exception.addProperty("className", this.getClass().getSimpleName());
		throw exception;
	}

	@Override
	@Deprecated
	public long getPreviousStart(long time, String uom, String interpretation, String reference) {
		return this.getPreviousStart(time, uom);
	}

	public long getPreviousStart(long time, String reference) {
		RSPException exception = new RSPException("not implemented", "rsp.notImplemented");
		exception.addProperty("methodName", "getPreviousStart");
		exception.addProperty("className", this.getClass().getSimpleName());
		throw exception;
	}

	/**
	 * headSet excludes the probe at time + 1, so the result ends at the last entry before it. It
	 * is copied under the same lock as getValueTail.
	 */
	public List<StateValue<String>> getValueHead(long time) {

		StringValue aValue = new StringValue(this);
		aValue.setTime(time + 1);
		List<StateValue<String>> list;
		synchronized (this.values) {
			SortedSet<StateValue<String>> head = this.values.headSet(aValue);

			list = new ArrayList<StateValue<String>>(head);

		}
		return (list);
	}

	@Override
	public String getLowerBound() {
		return null;
	}

	@Override
	public void setLowerBound(String lowerBound) {

	}

	@Override
	public String getUpperBound() {
		return null;
	}

	@Override
	public void setUpperBound(String upperBound) {

	}

	/**
	 * No bound or transition check applies here: every value and operator is accepted.
	 */
	@Override
	public boolean violatesBound(StateValue<String> value) {
		return false;
	}

	@Override
	public boolean allowedFromActualState(Operator<String> operator) {
		return true;
	}

	@Override
	public long getLatestStart(long time, String uom) {
		// Returns the time of the last entry in the tail, or time itself when the tail is empty.
		// Example: entries at 500, 1200 and 3000 with time 1000 give 3000.
		List<StateValue<String>> valueList = this.getValueTail(time);

		int size = valueList.size();
		if (size > 0) {
			time = (valueList.get(size - 1)).getTime();
		}
		return time;
	}

	/**
	 * Both the deprecated and current interval searches return null.
	 */
	@Override
	@Deprecated
	public TimeInterval getBackwardInterval(TimeInterval window, long time, String uom, String interpretation,
			String reference) {
		return null;

	}

	public TimeInterval getBackwardInterval(TimeInterval window, long time, String reference) {
		return null;
	}

	@Override
	@Deprecated
	public TimeInterval getForwardInterval(TimeInterval window, long time, String uom, String interpretation,
			String reference) {
		return null;
	}

	public TimeInterval getForwardInterval(TimeInterval window, long time, String reference) {
		return null;
	}

	@Override
	public String getType() {
		return "String";
	}

	@Override
	public StateValue<String> getValueAt(long time) {
		// Long.MIN_VALUE is raised by one before the probe is built; every other time is used as
		// given.
		if (time == Long.MIN_VALUE) {
			time++;
		}
		// The probe has no parent and a placeholder value; getValueAt(StateValue) is given only
		// this probe.
		StringValue negInf = new StringValue(null, time, "?");
		negInf.setTime(time);
		return (this.getValueAt(negInf));
	}

	public StateValue<String> getNextValue(long time) {
		// Unlike getValueTail, the probe sits at time itself and the set is read without the lock.
		// The result is the first entry of the tail, or null when the tail is empty.
		StringValue fakeValue = new StringValue(null, time, "?");
		SortedSet<StateValue<String>> tail = this.values.tailSet(fakeValue);
		if (!tail.isEmpty()) {
			return (tail.first());
		}
		return (null);
	}

	@Override
	public void removeOperatorList(List<Operator<String>> operatorList) {
		for (Operator<String> op : operatorList) {
			// Operators are undone one at a time in list order. An illegal undo throws, and
			// removals made before it stay in place.
			this.removeOperator(op);
		}
	}

	@Override
	public void addOperatorSeries(SortedSet<Operator<String>> operatorList) throws RSPException {
		// An empty series is rejected. Otherwise operators are applied in the sorted set's order,
		// and addValue may shift any of them by 10 ms.
		if (operatorList.isEmpty()) {
			throw new RSPException(
					"Error in FloatState.AddOperatorSeries: $something contains no values!",
					"rsp.null", "something", operatorList.toString());
		}

		for (Operator<String> sv : operatorList) {
			this.addOperator(sv);
		}
	}

	/**
	 * Aggregates over operators return null for string states.
	 */
	@Override
	public Operator<String> getMaximumIncrease(List<Operator<String>> opList) {
		return null;
	}

	@Override
	public Operator<String> getOperatorSum(List<Operator<String>> opList) {
		return null;
	}

	@Override
	public Operator<String> getMaximumDecrease(List<Operator<String>> opList) {
		return null;

	}

	@Override
	public boolean allowedFromMaxBound(Operator<String> operator) {
		return true;
	}

	@Override
	public boolean allowedFromMinBound(Operator<String> operator) {
		return true;
	}

	@Override
	public void changeActualMax(Operator<String> op) {
	}

	@Override
	public void changeActualMin(Operator<String> op) {
	}

	@Override
	public StateValue<String> getActualMax() {
		// Max and min are not tracked: each call returns a new value at time -1 holding "?".
		return (new StringValue(this, -1, "?"));
	}

	@Override
	public StateValue<String> getActualMin() {
		return (new StringValue(this, -1, "?"));
	}

}
