package com.weltavex.core.base.formula;

import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringParameter;

/**
 * This formula sets the {@link StringParameter} to a specific String value configured in the argument
 */
public class SetStringParameter extends SetParameterFormula
{
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** Constructor */
	public SetStringParameter()
	{
		super();
	}

	/**
	 * @see com.weltavex.core.base.formula.AbstractFormula#evaluate()
	 */
	@Override
	public Parameter<String> evaluate()
	{
		// Only outer whitespace is removed, so "  a b " becomes "a b".
		StringParameter param = new StringParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), argument.trim());
		param.setHidden(descriptiveParameter.isHidden());
		param.setUom(descriptiveParameter.getUom());
		param.setInterpretation(descriptiveParameter.getInterpretation());
		param.setSortIndex(descriptiveParameter.getSortIndex());
		return param;
	}
}
