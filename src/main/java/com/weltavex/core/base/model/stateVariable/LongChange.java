/*
 * Represents a timed long-valued change to a state variable identified by ID, carrying its cause
 * from the base class. Changes order by time, then by amount. They support an inverse with the
 * amount negated and a field-by-field copy. They round-trip through a dom4j Operator element of
 * Type Long in which Long.MIN_VALUE and Long.MAX_VALUE appear as MIN and MAX.
 */
package com.weltavex.core.base.model.stateVariable;

import com.weltavex.core.base.model.Task;

import org.dom4j.Element;

public class LongChange extends AbstractOperator<Long>
{
	private static final long serialVersionUID = 1L;

	private long value = 0;

	@SuppressWarnings("unused")
	private LongChange()
	{
	}

	public LongChange(String stateVariableId, long time, long value)
	{
		this.stateVariableId = stateVariableId;
		this.time = time;
		this.value = value;
	}

	@Override
	public Long getValue()
	{
		return value;
	}

	@Override
	public String getValueAsString()
	{
		return Long.toString(value);
	}

	@Override
	public void setValue(Long value)
	{
		this.value = value;
	}

	@Override
	public int compareTo(Object o)
	{
		// At equal times changes are ordered by value, so a change with a negative value goes first.
		final long time2 = ((LongChange) o).getTime();
		// Only the sign of the time difference is returned, as 1 or -1, because compareTo must
		// return an int and casting the long difference could lose its sign.
		final long result = this.time - time2;
		if (result == 0)
		{
			return Long.compare(this.value, ((LongChange) o).getValue());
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
		e.addAttribute("Type", "Long");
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

		e.addAttribute("Value", valueToStore);
		return e;
	}

	public LongChange(Element e, Task cause)
	{
		super.fromDom(e, cause);
		// Any Value other than MIN or MAX must parse as a long, otherwise parseLong throws
		// NumberFormatException.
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
	public LongChange getInverse()
	{
		// E.g. an amount of 10 at time 500 yields -10 at time 500, with the same variable ID and
		// cause.
		LongChange change = new LongChange();
		change.setStateVariableId(stateVariableId);
		change.setCause(cause);
		change.setTime(time);
		change.setValue(-value);
		return change;
	}

	@Override
	public LongChange getCopy()
	{
		LongChange change = new LongChange();
		change.setStateVariableId(stateVariableId);
		change.setCause(cause);
		change.setTime(time);
		change.setValue(value);
		return change;
	}

}
