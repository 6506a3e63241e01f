/*
 * Parses the trimmed argument into a list of strings through ParameterHelper and returns it in a
 * new string list parameter that copies id, name, hidden flag, unit, interpretation and sort index
 * from the descriptive parameter.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringListParameter;
import com.weltavex.core.helper.ParameterHelper;

import java.util.List;

/**
 * This formula sets the {@link StringListParameter} to a specific StringList value configured in the argument
 */
public class SetStringListParameter extends SetParameterFormula
{
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** Constructor */
	public SetStringListParameter()
	{
		super();
	}

	/**
	 * @see com.weltavex.core.base.formula.AbstractFormula#evaluate()
	 */
	@Override
	public Parameter<List<String>> evaluate()
	{
		// Nothing is caught here, so any exception the helper raises on the argument reaches the
		// caller unchanged.
		List<String> d = ParameterHelper.parseToStringList(argument.trim());
		StringListParameter param = new StringListParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), d);
		param.setHidden(descriptiveParameter.isHidden());
		param.setUom(descriptiveParameter.getUom());
		param.setInterpretation(descriptiveParameter.getInterpretation());
		param.setSortIndex(descriptiveParameter.getSortIndex());
		return param;
	}
}
