package com.weltavex.core.base.model.stateVariable;

import com.weltavex.core.base.model.Task;

import org.dom4j.Element;

/**
 * Operator that contains the boolean state change information.
 */
public class BooleanChange extends AbstractOperator<Boolean>
{
	private static final long serialVersionUID = 1L;
	private Boolean value;
	
	/**
	 * Used only by getCopy and getInverse, which set every field themselves.
	 */
	private BooleanChange(){}
	
	/**
	 * Main constructor which takes in a state variable id,
	 * state change time, and change state value.
	 */
	public BooleanChange(String statevariableid, long changetime,  boolean changevalue)
	{
		this.stateVariableId = statevariableid;
		this.time = changetime;
		this.value = changevalue;
	}
	
	public BooleanChange(Element rspEl, Task task)
	{
		super.fromDom(rspEl, task);
	   	// The Value attribute is required. parseBoolean yields true only for "true" in any letter
	   	// case, and any other text becomes false.
	   	this.value = Boolean.parseBoolean(rspEl.attributeValue("Value").trim());
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.Operator#getValue()
	 */
	@Override
	public Boolean getValue()
	{
		return this.value;
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.Operator#setValue(java.lang.Object)
	 */
	@Override
	public void setValue(Boolean value)
	{
		this.value = value;
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.Operator#toDom()
	 */
	@Override
	public Element toDom()
	{
	   Element el = super.toDom("Operator");
	   el.addAttribute("Type", "Boolean");
	   el.addAttribute("Value",this.getValueAsString());
	   return el;
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.Operator#getCopy()
	 */
	public BooleanChange getCopy()
	{
		BooleanChange copy = new BooleanChange();
		copy.setStateVariableId(this.stateVariableId);
		copy.setCause(this.cause);
		copy.setTime(this.time);
		copy.setValue(this.value);
		return copy;
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.Operator#getInverse()
	 */
	public BooleanChange getInverse()
	{
		BooleanChange inverse = new BooleanChange();
		inverse.setStateVariableId(this.stateVariableId);
		inverse.setCause(this.cause);
		inverse.setTime(this.time);
		// Keeps the same time and cause and negates the value. value must be non-null to unbox.
		inverse.setValue(!value);
		return inverse;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o)
	{
		// Casting means comparing against any other operator type throws ClassCastException.
		BooleanChange that = (BooleanChange) o;
		long timeDiff = this.time - that.getTime();
		if (timeDiff == 0)
		{
			// Changes at the same time are ordered by identity hash, so distinct changes are normally
			// both kept in a sorted set, and a change always compares as 0 with itself.
			return Integer.compare(System.identityHashCode(this), System.identityHashCode(that));
		}
		return (timeDiff > 0) ? 1 : -1;
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.Operator#getValueAsString()
	 */
	public String getValueAsString()
	{
		return Boolean.toString(this.value);
	}
}
