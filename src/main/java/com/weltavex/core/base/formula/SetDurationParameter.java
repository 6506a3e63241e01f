/*
 * Parses the argument with the XML duration format from the ISO 8601 format factory into a long
 * value and returns it in a new duration parameter that takes id, name, hidden flag, unit,
 * interpretation and sort index from the descriptive parameter.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.parameter.DurationParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.helper.RSPDurationFormat;

/**
 * This formula sets the {@link DurationParameter} to a specific duration configured in the argument
 */
public class SetDurationParameter extends SetParameterFormula
{
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** Constructor */
	public SetDurationParameter()
	{
		super();
	}

	/**
	 * @see com.weltavex.core.base.formula.AbstractFormula#evaluate()
	 */
	@Override
	public Parameter<Long> evaluate() throws RSPException
	{
		try
		{
			// Unlike the boolean and list setters, the argument is not trimmed before parsing.
			long longValue = ISO8601FormatFactory.getInstance().getXmlDurationFormat().parse(argument);
			DurationParameter param = new DurationParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), longValue);
			param.setHidden(descriptiveParameter.isHidden());
			param.setUom(descriptiveParameter.getUom());
			param.setInterpretation(descriptiveParameter.getInterpretation());
			param.setSortIndex(descriptiveParameter.getSortIndex());
			return param;
		}
		catch (NumberFormatException e)
		{
			// A NumberFormatException from the parser becomes a DataModelException carrying the
			// raw argument and the duration format class; any other exception passes through
			// unchanged.
			DataModelException exception = new DataModelException("$value cannot be parsed to class $class", "datamodel.parse", e);
			exception.addProperty("value", argument);
			exception.addProperty("class", RSPDurationFormat.class.toString());
			throw exception;
		}
	}
}
