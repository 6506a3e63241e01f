/*
 * Represents a timed integer change to a state variable identified by ID, with an inherited cause.
 * Changes sort by time and then by amount, and can be inverted or copied. They are serialized to a
 * dom4j Operator element of Type Integer, with Integer.MIN_VALUE and Integer.MAX_VALUE written as
 * MIN and MAX and read back to those same constants.
 */
package com.weltavex.core.base.model.stateVariable;

import com.weltavex.core.base.model.Task;

import org.dom4j.Element;

public class IntegerChange extends AbstractOperator<Integer>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts at 0 on instances made by the private constructor until setValue sets it.
	 */
	private int value = 0;

	@SuppressWarnings("unused")
	private IntegerChange()
	{
	}

	public IntegerChange(String stateVariableId, long time, int value)
	{
		this.stateVariableId = stateVariableId;
		this.time = time;
		this.value = value;
	}

	@Override
	public Integer getValue()
	{
		return value;
	}

	@Override
	public String getValueAsString()
	{
		return Integer.toString(value);
	}

	@Override
	public void setValue(Integer value)
	{
		this.value = value;
	}

	@Override
	public int compareTo(Object o)
	{
		// At equal times the change with the smaller value goes first, so negative values come
		// before non-negative ones.
		final long time2 = ((IntegerChange) o).getTime();
		final long result = this.time - time2;
		if (result == 0)
		{
			// Integer.compare gives the sign without subtracting, e.g. amounts -3 and 5 at the
			// same time give a negative result.
			return Integer.compare(this.value, ((IntegerChange) o).getValue());
		}
		else if (result > 0)
		{
			return 1;
		}
		else
		{
			return -1;
		}
	}

	@Override
	public Element toDom()
	{
		Element e = super.toDom("Operator");
		e.addAttribute("Type", "Integer");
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

		e.addAttribute("Value", valueToStore);
		return e;
	}

	public IntegerChange(Element e, Task cause)
	{
		super.fromDom(e, cause);
		// Any Value other than MIN or MAX must parse as an int, otherwise parseInt throws
		// NumberFormatException.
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
	public IntegerChange getInverse()
	{
		// The inverse keeps ID, cause and time and negates the amount, e.g. 7 becomes -7.
		IntegerChange change = new IntegerChange();
		change.setStateVariableId(stateVariableId);
		change.setCause(cause);
		change.setTime(time);
		change.setValue(-value);
		return change;
	}

	@Override
	public IntegerChange getCopy()
	{
		IntegerChange change = new IntegerChange();
		change.setStateVariableId(stateVariableId);
		change.setCause(cause);
		change.setTime(time);
		change.setValue(value);
		return change;
	}

}
