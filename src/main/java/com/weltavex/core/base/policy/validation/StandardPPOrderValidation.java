/*
 * Checks that an Order, each of its parameters, its management data and each management-data
 * parameter have a name longer than one character. Management-data parameters interpreted as Cost
 * must also use exactly the unit CHF. The id of each failing element is added to validationResult,
 * which getValidationDetails returns. The field isValid keeps the outcome of the last call.
 */
package com.weltavex.core.base.policy.validation;

import com.weltavex.core.base.model.ManagementData;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.Parameter;

import java.util.ArrayList;

/**
 * Checks names of an order, its parameters and its management data, and that cost parameters are given in CHF.
 */

public class StandardPPOrderValidation extends AbstractValidationPolicy
{

	/**
	 * For serialization
	 */
	private static final long serialVersionUID = 1L;
	boolean isValid;

	/**
	 * Creates a StandardPPOrderValidation
	 */
	public StandardPPOrderValidation()
	{
		isValid = true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.weltavex.core.base.policy.ValidationPolicy#isValid(java.lang.Object)
	 */
	@Override
	public boolean isValid(Object o)
	{
		if (!(o instanceof Order))
		{
			// Returns before validationResult is replaced, so for a non-Order the details still
			// hold the ids of the previous call.
			return false;
		}

		Order order = (Order) o;
		isValid = true;
		validationResult = new ArrayList<String>();
		// A name fails when it has at most one character: "A" fails, "AB" passes.
		if (order.getName().length() <= 1)
		{
			isValid = false;
			validationResult.add(order.getId());
		}

		for (String parameterID : order.getParameterKeySet())
		{
			Parameter<?> parameter = order.getParameterBy(parameterID);

			if (parameter.getName().length() <= 1)
			{
				isValid = false;
				validationResult.add(parameter.getId());
			}
		}

		ManagementData mgmtData = order.getManagementData();
		if (mgmtData != null)
		{
			if (mgmtData.getName().length() <= 1)
			{
				isValid = false;
				validationResult.add(mgmtData.getId());
			}
			for (String parameterID : mgmtData.getParameterKeySet())
			{
				Parameter<?> parameter = mgmtData.getParameterBy(parameterID);

				if (!parameter.getInterpretation().equals("Cost"))
				{
					if (parameter.getName().length() <= 1)
					{
						isValid = false;
						validationResult.add(parameter.getId());
					}
				}
				else
				{
					// A Cost parameter that is not a FloatParameter makes this cast throw
					// ClassCastException.
					FloatParameter floatparameter = (FloatParameter) parameter;
					if (floatparameter.getName().length() <= 1 || !floatparameter.getUom().equals("CHF"))
					{
						isValid = false;
						validationResult.add(floatparameter.getId());
					}
				}
			}
		}
		return isValid;
	}
}
