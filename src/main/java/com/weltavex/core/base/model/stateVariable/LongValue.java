/*
 * Holds a long state value at one time for a parent state variable. It supports in-place addition
 * of another state value or a raw offset, and copying. Its dom4j StateValue serialization writes
 * the long limits as MIN and MAX and restores them on read.
 */
package com.weltavex.core.base.model.stateVariable;

import org.dom4j.Element;

public class LongValue extends AbstractStateValue<Long>
{
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to 0 when built with the parent-only constructor.
	 */
	private long value;

	@SuppressWarnings("unused")
	private LongValue()
	{
	}

	public LongValue(StateVariable<Long> parent, long time, long value)
	{
		this.parent = parent;
		this.time = time;
		this.value = value;
	}

	public LongValue(StateVariable<Long> parent)
	{
		this.parent = parent;
	}

	@Override
	public void setValue(Long value)
	{
		this.value = value;
	}

	@Override
	public Long getValue()
	{
		return value;
	}

	@Override
	public void addValue(StateValue<Long> offset)
	{
		// Adds in place; long addition wraps around on overflow.
		value += offset.getValue();
	}

	@Override
	public LongValue getCopy()
	{
		// Copies time and value; the parent reference is not copied.
		LongValue value = new LongValue();
		value.setTime(this.time);
		value.setValue(this.value);
		return value;
	}

	@Override
	public Element toDom()
	{
		Element stateValue = super.toDom("StateValue");
		stateValue.addAttribute("Type", "Long");
		//the domain limits are stored as MIN and MAX
		String valueToStore;
		if (value == Long.MIN_VALUE)
		{
			valueToStore = "MIN";
		}
		else if (value == Long.MAX_VALUE)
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

	public LongValue(Element e) 
	{
		super.fromDom(e);
		String valueStr = e.attributeValue("Value");
		if (valueStr.equals("MIN"))
		{
			value = Long.MIN_VALUE;
		}
		else if (valueStr.equals("MAX"))
		{
			value = Long.MAX_VALUE;
		}
		else
		{
			value = Long.parseLong(valueStr);
		}
	}

	@Override
	public String getValueAsString()
	{
		return Long.toString(value);
	}

	//It DOES NOT set the cause!
	public void addToValue(Long offset)
	{
		value += offset;
	}

}
