/*
 * Represents one timed change to a string state variable. It holds the variable id, a time and the
 * new string. It orders itself against other changes by time, and it is written to and read from a
 * dom4j Operator element.
 */
package com.weltavex.core.base.model.stateVariable;

import com.weltavex.core.base.model.Task;

import org.dom4j.Element;

public class StringChange extends AbstractOperator<String> {

	private static final long serialVersionUID = 1L;
	private String value;

	private StringChange() {
	}

	public StringChange(String stateVariableId, long time, String value2) {
		this.stateVariableId = stateVariableId;
		this.time = time;
		this.value = value2;
	}

	public String getValue() {
		return this.value;
	}

	@Override
	public String getValueAsString() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;

	}

	public int compareTo(Object o) {
		// Only the sign of the long difference is returned, so a large gap is not truncated to
		// int. For example, a difference of 5,000,000,000 ms still yields 1.
		long result = this.time - ((StringChange) o).getTime();
		if (result == 0) {
			return 0;
		} else if (result > 0) {
			return 1;
		} else {
			return -1;
		}
	}

	public Element toDom() {
		Element e = super.toDom("Operator");
		e.addAttribute("Type", "String");
		e.addAttribute("Value", this.value);
		return e;
	}

	public StringChange(Element e, Task task) {
		super.fromDom(e, task);
		// trim() strips surrounding whitespace from the attribute. If the Value attribute is
		// missing, attributeValue returns null and this line throws a NullPointerException.
		this.value = e.attributeValue("Value").trim();
	}

	@Override
	public StringChange getInverse() {
		// The inverse has the same time and value, which StringState.removeOperator matches
		// against the stored entry.
		return this.getCopy();
	}

	@Override
	public StringChange getCopy() {
		StringChange result = new StringChange();
		result.setStateVariableId(this.stateVariableId);
		result.setCause(this.cause);
		result.setTime(this.time);
		result.setValue(this.value);
		return result;
	}
}
