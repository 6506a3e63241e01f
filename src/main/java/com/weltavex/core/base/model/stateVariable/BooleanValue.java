package com.weltavex.core.base.model.stateVariable;

import com.weltavex.core.base.exception.RSPException;

import org.dom4j.Element;

/**
 * A state value holding a single boolean. Adding a value toggles it; adding the value it already has
 * is rejected.
 */
public class BooleanValue extends AbstractStateValue<Boolean> {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null after the owner-only constructor until setValue runs, and addToValue unboxes it,
	 * so it must be set first.
	 */
	private Boolean value;

	private BooleanValue(){
	}

	public BooleanValue(StateVariable<Boolean> anOwner, long aTime, boolean aValue) {
		this.parent = anOwner;
		this.time = aTime;
		this.value = aValue;
	}

	public BooleanValue(Element element) {
		super.fromDom(element);
		// parseBoolean gives false for a missing attribute or any text other than "true", ignoring
		// case.
		this.value = Boolean.parseBoolean(element.attributeValue("Value"));
	}

	public BooleanValue(StateVariable<Boolean> anOwner) {
		this.parent = anOwner;
	}
	
	@Override
	public Boolean getValue() {
		return value;
	}
	
	@Override
	public void setValue(Boolean newValue) {
		this.value = newValue;
	}
	
	@Override
	public Element toDom() {
		Element element = super.toDom("StateValue");

		element.addAttribute("Type", "Boolean");
		element.addAttribute("Value", getValueAsString());

		return element;
	}

	@Override
	public void addValue(StateValue<Boolean> aStateValue) {
		boolean newValue = aStateValue.getValue();
		if (newValue != value) {
			value = newValue;
			return;
		}
		RSPException e = new RSPException("The given StateValue object already has the value " + aStateValue.getValueAsString(), 
				"rsp.statevalue.illegalOperation", "id", String.valueOf(getOid()));
		throw e;
	}

	public void addToValue(Boolean newValue) {

		logger.info("add " + newValue + " to " + value);
		
		// For example, false plus true becomes true.
		if (newValue.booleanValue() != value.booleanValue()) {
			value = !value;
			return;
		}
		RSPException e = new RSPException(
				"The given state value of state variable " + parent.toString() + " cannot be set to state " + newValue.toString(),
				"rsp.statevariable.illegalStateChange","stateVariable", parent.toString(), "targetValue", newValue.toString());
		throw e;
	}

	@Override
	public BooleanValue getCopy() {
		// The copy gets only time and value; its parent is left unset.
		BooleanValue copy = new BooleanValue();
		copy.setTime(time);
		copy.setValue(value);
		return copy;
	}
	
	@Override
	public String getValueAsString() {
		return Boolean.toString(value);
	}
}
