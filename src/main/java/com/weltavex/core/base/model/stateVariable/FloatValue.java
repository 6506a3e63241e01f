/*
 * Holds the value of a floating-point state variable at one time, tied to its parent variable and
 * optionally an order ID. The value can be replaced or shifted by an offset, and copied. It can be
 * compared with a number within RSPMath precision, and written to or read from a dom4j StateValue
 * element, where the float domain limits appear as MIN and MAX.
 */
package com.weltavex.core.base.model.stateVariable;

import com.weltavex.core.base.model.IFloatPrecision;
import com.weltavex.core.helper.RSPMath;

import org.dom4j.Element;

public class FloatValue extends AbstractStateValue<Double> implements IFloatPrecision
{
	private static final long serialVersionUID = 1L;
	/**
	 * Primitive, so the constructors that take no value leave it at 0.0.
	 */
	private double value;

	@SuppressWarnings("unused")
	private FloatValue()
	{
	}

	public FloatValue(StateVariable<Double> parent)
	{
		this.parent = parent;
	}

	public FloatValue(StateVariable<Double> parent, long time, double value)
	{
		this.parent = parent;
		this.time = time;
		this.value = value;
	}

	public FloatValue(StateVariable<Double> parent, String id, long time, double value)
	{
		this.parent = parent;
		this.orderId = id;
		this.time = time;
		this.value = value;
	}

	@Override
	public Double getValue()
	{
		return value;
	}

	@Override
	public void setValue(Double value)
	{
		this.value = value;
	}

	@Override
	public void addValue(StateValue<Double> offset)
	{
		// Adds the offset's amount in place, e.g. 4.0 plus an offset of -1.5 gives 2.5.
		value += offset.getValue();
	}

	//It DOES NOT set the cause!
	public void addToValue(Double offset)
	{
		value += offset;
	}

	@Override
	public Element toDom()
	{
		Element stateValue = super.toDom("StateValue");
		stateValue.addAttribute("Type", "Float");
		//the domain limits are stored as MIN and MAX
		String valueToStore;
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

		stateValue.addAttribute("Value", valueToStore);
		return stateValue;
	}

	public FloatValue(Element e) 
	{
		super.fromDom(e);
		String valueStr = e.attributeValue("Value");
		if (valueStr.equals("MIN"))
		{
			value = -Float.MAX_VALUE;
		}
		else if (valueStr.equals("MAX"))
		{
			value = Float.MAX_VALUE;
		}
		else
		{
			value = Double.parseDouble(valueStr);
		}
	}

	@Override
	public FloatValue getCopy()
	{
		// Only time and value are copied; the parent and order ID of this instance are not passed
		// on.
		FloatValue value = new FloatValue();
		value.setTime(this.time);
		value.setValue(this.value);
		return value;
	}

	@Override
	public String getValueAsString()
	{
		return Double.toString(value);
	}

	/**
	 * Use isEqualPrecision instead.
	 */
	@Deprecated
	public boolean is(double num)
	{
		return RSPMath.isEqualPrecision(value, num);
	}

	@Override
	public boolean isEqualPrecision(double num)
	{
		return RSPMath.isEqualPrecision(value, num);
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
