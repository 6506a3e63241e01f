/*
 * Holds an integer state value at a given time for a parent state variable. The value can be set,
 * shifted by another state value or a raw offset, and copied. It is serialized to a dom4j
 * StateValue element whose Value attribute uses MIN and MAX for the integer limits.
 */
package com.weltavex.core.base.model.stateVariable;

import org.dom4j.Element;

public class IntegerValue extends AbstractStateValue<Integer>
{
	private static final long serialVersionUID = 1L;
	private int value;

	@SuppressWarnings("unused")
	private IntegerValue()
	{
	}

	public IntegerValue(StateVariable<Integer> parent, long time, int value)
	{
		this.parent = parent;
		this.time = time;
		this.value = value;
	}

	public IntegerValue(StateVariable<Integer> parent)
	{
		this.parent = parent;
	}

	@Override
	public void setValue(Integer value)
	{
		this.value = value;
	}

	@Override
	public Integer getValue()
	{
		return value;
	}

	@Override
	public void addValue(StateValue<Integer> offset)
	{
		value += offset.getValue();
	}

	@Override
	public IntegerValue getCopy()
	{
		// The copy receives time and value only; the parent is not passed on.
		IntegerValue value = new IntegerValue();
		value.setTime(this.time);
		value.setValue(this.value);
		return value;
	}

	@Override
	public Element toDom()
	{
		Element stateValue = super.toDom("StateValue");
		stateValue.addAttribute("Type", "Integer");
		//the domain limits are stored as MIN and MAX
		String valueToStore;
		if (value == Integer.MIN_VALUE)
		{
			valueToStore = "MIN";
		}
		else if (value == Integer.MAX_VALUE)
		{
			valueToStore = "MAX";
		}
		else
		{
			valueToStore = this.getValueAsString();
		}

		stateValue.addAttribute("Value", valueToStore);
		return stateValue;
	}

	public IntegerValue(Element e) 
	{
		super.fromDom(e);
		String valueStr = e.attributeValue("Value");
		if (valueStr.equals("MIN"))
		{
			value = Integer.MIN_VALUE;
		}
		else if (valueStr.equals("MAX"))
		{
			value = Integer.MAX_VALUE;
		}
		else
		{
			value = Integer.parseInt(valueStr);
		}
	}

	@Override
	public String getValueAsString()
	{
		return Integer.toString(value);
	}

	//It DOES NOT set the cause!
	public void addToValue(Integer offset)
	{
		value += offset;
	}

}
