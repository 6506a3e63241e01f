/*
 * Converts the argument to a double with Double.parseDouble and returns it in a new float
 * parameter whose id, name, hidden flag, unit, interpretation and sort index are copied from the
 * descriptive parameter.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.Parameter;

/**
 * This formula sets the {@link FloatParameter} to a specific float value configured in the argument
 */
public class SetFloatParameter extends SetParameterFormula
{
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** Constructor */
	public SetFloatParameter()
	{
		super();
	}

	/**
	 * @see com.weltavex.core.base.formula.AbstractFormula#evaluate()
	 */
	@Override
	public Parameter<Double> evaluate() throws RSPException
	{
		try
		{
			// parseDouble ignores surrounding blanks and accepts forms such as "1e3" (giving
			// 1000.0) or "NaN"; text like "1,5" throws.
			double d = Double.parseDouble(argument);
			FloatParameter param = new FloatParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), d);
			param.setHidden(descriptiveParameter.isHidden());
			param.setUom(descriptiveParameter.getUom());
			param.setInterpretation(descriptiveParameter.getInterpretation());
			param.setSortIndex(descriptiveParameter.getSortIndex());
			return param;
		}
		catch (NumberFormatException e)
		{
			// The failure is reported as a DataModelException naming the raw argument and Double
			// as the target class, with the original exception kept as the cause.
			DataModelException exception = new DataModelException("$value cannot be parsed to class $class", "datamodel.parse", e);
			exception.addProperty("value", argument);
			exception.addProperty("class", Double.class.toString());
			throw exception;
		}
	}
}
