/*
 * Converts the argument to an int with Integer.parseInt and wraps it in a new integer parameter,
 * copying the descriptive parameter's id, name, hidden flag, unit, interpretation and sort index.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.parameter.IntegerParameter;
import com.weltavex.core.base.model.parameter.Parameter;

/**
 * This formula sets the {@link IntegerParameter} to a specific int configured in the argument
 */
public class SetIntegerParameter extends SetParameterFormula
{
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** Constructor */
	public SetIntegerParameter()
	{
		super();
	}

	/**
	 * @see com.weltavex.core.base.formula.AbstractFormula#evaluate()
	 */
	@Override
	public Parameter<Integer> evaluate() throws RSPException
	{
		try
		{
			// parseInt does not skip blanks and rejects values outside the int range: " 42" and
			// "2147483648" both throw NumberFormatException.
			int i = Integer.parseInt(argument);
			IntegerParameter param = new IntegerParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), i);
			param.setHidden(descriptiveParameter.isHidden());
			param.setUom(descriptiveParameter.getUom());
			param.setInterpretation(descriptiveParameter.getInterpretation());
			param.setSortIndex(descriptiveParameter.getSortIndex());
			return param;
		}
		catch (NumberFormatException e)
		{
			// That failure is rethrown as a DataModelException naming the raw argument and Integer
			// as the target class, with the original exception as its cause.
			DataModelException exception = new DataModelException("$value cannot be parsed to class $class", "datamodel.parse", e);
			exception.addProperty("value", argument);
			exception.addProperty("class", Integer.class.toString());
			throw exception;
		}
	}
}
