/*
 * Parses the trimmed argument into a list of integers through ParameterHelper and returns it in a
 * new integer list parameter whose id, name, hidden flag, unit, interpretation and sort index come
 * from the descriptive parameter.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.model.parameter.IntegerListParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.helper.ParameterHelper;

import java.util.List;

/**
 * This formula sets the {@link IntegerListParameter} to a specific integer list value configured in the argument
 */
public class SetIntegerListParameter extends SetParameterFormula
{
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** Constructor */
	public SetIntegerListParameter()
	{
		super();
	}

	/**
	 * @see com.weltavex.core.base.formula.AbstractFormula#evaluate()
	 */
	@Override
	public Parameter<List<Integer>> evaluate()
	{
		// No exception is caught here, so whatever the helper throws on malformed input propagates
		// to the caller.
		List<Integer> d = ParameterHelper.parseToIntegerList(argument.trim());
		IntegerListParameter param = new IntegerListParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), d);
		param.setHidden(descriptiveParameter.isHidden());
		param.setUom(descriptiveParameter.getUom());
		param.setInterpretation(descriptiveParameter.getInterpretation());
		param.setSortIndex(descriptiveParameter.getSortIndex());
		return param;
	}
}
