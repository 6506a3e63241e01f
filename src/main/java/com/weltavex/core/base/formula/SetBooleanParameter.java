/*
 * Builds a new boolean parameter from the formula argument, copying id, name, hidden flag, unit of
 * measure, interpretation and sort index from the descriptive parameter.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.model.parameter.BooleanParameter;
import com.weltavex.core.base.model.parameter.Parameter;

/**
 * This formula sets the {@link BooleanParameter} to a specific boolean configured in the argument
 */
public class SetBooleanParameter extends SetParameterFormula
{
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** Constructor */
	public SetBooleanParameter()
	{
		super();
	}

	/**
	 * @see com.weltavex.core.base.formula.AbstractFormula#evaluate()
	 */
	@Override
	public Parameter<Boolean> evaluate()
	{
		// parseBoolean yields true only for "true" in any letter case; every other text, such as
		// "yes" or "1", gives false rather than an error.
		boolean b = Boolean.parseBoolean(argument.trim());
		BooleanParameter param = new BooleanParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), b);
		param.setHidden(descriptiveParameter.isHidden());
		param.setUom(descriptiveParameter.getUom());
		param.setInterpretation(descriptiveParameter.getInterpretation());
		param.setSortIndex(descriptiveParameter.getSortIndex());
		return param;
	}
}
