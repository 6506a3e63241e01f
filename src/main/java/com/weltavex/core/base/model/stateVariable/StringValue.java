/*
 * Holds one string value of a state variable at a point in time, together with its parent
 * variable. It is written to and read from a dom4j StateValue element. StringState uses these both
 * as stored entries and as probes for its sorted-set lookups.
 */
package com.weltavex.core.base.model.stateVariable;

import com.weltavex.core.helper.ISO8601FormatFactory;

import org.dom4j.Element;

public class StringValue extends AbstractStateValue<String> {

	private static final long serialVersionUID = 1L;

	protected String value;

	private StringValue() {
	}

	public StringValue(StateVariable<String> parent, long time, String value) {
		this.parent = parent;
		this.time = time;
		this.setValue(value);
	}

	public String getValueAsString() {
		return this.getValue();
	}

	@Override
	public void addValue(StateValue<String> value2) {
		// Replaces rather than combines: the stored string becomes the other value's string.
		this.value = value2.getValueAsString();

	}

	public Element toDom() {
		Element e = super.toDom("StateValue");
		e.addAttribute("Type", "String");
		e.addAttribute("Value", this.getValue());
		return e;
	}

	public StringValue(Element e) {
		super.fromDom(e);
		// Unlike StringChange, the Value attribute is not trimmed here.
		this.setValue(e.attributeValue("Value"));
	}

	public StringValue(StateVariable<String> parent) {
		this.parent = parent;
	}

	public String getValue() {
		return this.value;
	}

	@Override
	public String toString() {
		// The time is rendered with the shared ISO 8601 date format, e.g. "(time, value)".
		return ("(" + ISO8601FormatFactory.getInstance().getDateFormat().format(this.time) + ", " + this.getValue() + ")");
	}

	public StateValue<String> getCopy() {
		// The copy keeps the time and value but has no parent, so it is not attached to any state
		// variable.
		StringValue result = new StringValue();
		result.setTime(this.time);
		result.value = this.getValue();
		return result;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
