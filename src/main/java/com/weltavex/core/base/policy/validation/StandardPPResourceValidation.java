/*
 * Checks that a Resource, its parameters, its bounds and their parameters, its management data and
 * its state variables have names longer than one character. Management-data parameters are checked
 * only when interpreted as CostRate, which needs the unit CHF/PC, CHF/H or CHF/MS, or as Cost,
 * which needs CHF. Failing elements add their ids to validationResult, and the outcome is also
 * kept in the field isValid.
 */
package com.weltavex.core.base.policy.validation;

import com.weltavex.core.base.model.Bounds;
import com.weltavex.core.base.model.ManagementData;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.stateVariable.StateVariable;

import java.util.ArrayList;
import java.util.Map;

/**
 * Checks names of a resource and its parts, and the units of its cost and cost rate parameters.
 */

public class StandardPPResourceValidation extends AbstractValidationPolicy
{

	/**
	 * For serialization
	 */
	private static final long serialVersionUID = 1L;
	boolean isValid = true;

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.weltavex.core.base.policy.ValidationPolicy#isValid(java.lang.Object)
	 */
	@Override
	public boolean isValid(Object o)
	{
		isValid = true;
		// The list is replaced before the type test, so a non-Resource returns false with empty
		// details.
		validationResult = new ArrayList<String>();
		if (!(o instanceof Resource))
		{
			return false;
		}

		Resource resource = (Resource) o;
		if (resource.getName().length() <= 1)
		{
			isValid = false;
			validationResult.add(resource.getId());
		}

		for (String parameterID : resource.getParameterKeySet())
		{
			Parameter<?> parameter = resource.getParameterBy(parameterID);

			if (parameter.getName().length() <= 1)
			{
				isValid = false;
				validationResult.add(parameter.getId());
			}
		}

		// Bounds and management data may be null, and then their checks are skipped.
		Bounds bounds = resource.getBounds();
		if (bounds != null)
		{
			if (bounds.getName().length() <= 1)
			{
				isValid = false;
				validationResult.add(bounds.getId());
			}

			for (String parameterID : bounds.getParameterKeySet())
			{
				Parameter<?> parameter = bounds.getParameterBy(parameterID);

				if (parameter.getName().length() <= 1)
				{
					isValid = false;
					validationResult.add(parameter.getId());
				}
			}
		}

		ManagementData mgmtData = resource.getManagementData();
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

				// Management-data parameters with any other interpretation are not checked at all,
				// not even by name.
				if (parameter.getInterpretation().equals("CostRate"))
				{
					// As in the Cost branch below, a parameter that is not a FloatParameter makes
					// this cast throw ClassCastException.
					FloatParameter floatparameter = (FloatParameter) parameter;
					// Units are compared with String.equals, so case and spelling must match
					// exactly: "CHF/H" passes and "CHF/h" fails.
					if (floatparameter.getName().length() <= 1
							|| !(floatparameter.getUom().equals("CHF/PC") || floatparameter.getUom().equals("CHF/H") || floatparameter
									.getUom().equals("CHF/MS")))
					{
						isValid = false;
						validationResult.add(floatparameter.getId());
					}
				}
				else if (parameter.getInterpretation().equals("Cost"))
				{
					FloatParameter floatparameter = (FloatParameter) parameter;
					if (floatparameter.getName().length() <= 1 || !floatparameter.getUom().equals("CHF"))
					{
						isValid = false;
						validationResult.add(floatparameter.getId());
					}
				}
			}
		}

		Map<String, StateVariable<?>> stateVariableMap = resource.getStateVariableMap();
		if (stateVariableMap != null)
		{
			for (String stateVarID : stateVariableMap.keySet())
			{
				StateVariable stateVariable = stateVariableMap.get(stateVarID);

				// Keys mapped to null are skipped, so they never fail the resource.
				if (stateVariable == null)
				{
					continue;
				}

				if (stateVariable.getName().length() <= 1)
				{
					isValid = false;
					validationResult.add(stateVariable.getId());
				}
			}
		}
		return isValid;
	}
}
