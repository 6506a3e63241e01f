/*
 * Represents a timed change to a floating-point state variable, identified by variable ID, with a
 * double amount and a cause inherited from the base class. Changes sort by time and then by
 * amount, and can be inverted by negating the amount or copied. They are written to and read from
 * a dom4j Operator element whose Value attribute holds MIN and MAX for the float domain limits.
 * Comparisons against a number go through RSPMath with precision tolerance.
 */
package com.weltavex.core.base.model.stateVariable;

import com.weltavex.core.base.model.IFloatPrecision;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.helper.RSPMath;

import org.dom4j.Element;

public class FloatChange extends AbstractOperator<Double> implements IFloatPrecision
{
	private static final long serialVersionUID = 1L;
	private Double value = null;

	/**
	 * Used by getInverse and getCopy, which fill every field through setters.
	 */
	@SuppressWarnings("unused")
	private FloatChange()
	{
	}

	public FloatChange(String stateVariableId, long time, double value)
	{
		this.stateVariableId = stateVariableId;
		this.time = time;
		this.value = value;
	}

	@Override
	public Double getValue()
	{
		return value;
	}

	@Override
	public String getValueAsString()
	{
		return Double.toString(value);
	}

	@Override
	public void setValue(Double value)
	{
		this.value = value;
	}

	@Override
	public int compareTo(Object o)
	{
		// At equal times changes are ordered by value, so negative values go first;
		// equal time and equal value compare as 0.
		final long time2 = ((FloatChange) o).getTime();
		final long result = this.time - time2;
		if (result == 0)
		{
			return Double.compare(value, ((FloatChange) o).getValue());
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
	public boolean isEqualPrecision(double num)
	{
		return RSPMath.isEqualPrecision(value, num);
	}

	@Override
	public Element toDom()
	{
		Element e = super.toDom("Operator");
		e.addAttribute("Type", "Float");
		//the domain limits are stored as MIN and MAX
		String valueToStore;
		// The boxed value is unboxed and compared with the float limit widened to double, so only
		// a value equal to that widened limit, such as one read back from MIN, is written as MIN.
		if (value == -Float.MAX_VALUE)
		{
			valueToStore = "MIN";
		}
		else if (value == Float.MAX_VALUE)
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

	public FloatChange(Element e, Task cause)
	{
		super.fromDom(e, cause);
		String valueStr = e.attributeValue("Value");
		// A missing Value attribute leaves valueStr null and equals throws NullPointerException;
		// any other non-numeric string makes parseDouble throw NumberFormatException.
		if (valueStr.equals("MIN"))
		{
			value = (double) -Float.MAX_VALUE;
		}
		else if (valueStr.equals("MAX"))
		{
			value = (double) Float.MAX_VALUE;
		}
		else
		{
			value = Double.parseDouble(valueStr);
		}
	}

	@Override
	public FloatChange getInverse()
	{
		// Keeps variable ID, cause and time and negates the amount, e.g. 2.5 becomes -2.5.
		FloatChange change = new FloatChange();
		change.setStateVariableId(stateVariableId);
		change.setCause(cause);
		change.setTime(time);
		change.setValue(-value);
		return change;
	}

	@Override
	public FloatChange getCopy()
	{
		FloatChange change = new FloatChange();
		change.setStateVariableId(stateVariableId);
		change.setCause(cause);
		change.setTime(time);
		change.setValue(value);
		return change;
	}

	@Override
	public boolean isGreaterPrecision(double num)
	{
		return RSPMath.isGreaterPrecision(value, num);
	}

	@Override
	public boolean isSmallerEqualPrecision(double num)
	{
		return RSPMath.isSmallerEqualPrecision(value, num);
	}
}
