/*
 * Turns the formula's text argument into a TimeParameter. The argument is parsed as a long, and
 * the result copies its id, name, hidden flag, unit, interpretation and sort index from the
 * descriptive parameter.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.TimeParameter;

/**
 * Set a time parameter to the long value given as argument
 */
public class SetTimeParameter extends SetParameterFormula {

	private static final long	serialVersionUID	= 1L;

	@Override
	public Parameter<Long> evaluate() throws RSPException
	{
		// Parse value -> fail fast strategy
		long value;
		try {
			value = Long.parseLong(argument);
		} catch (NumberFormatException ex) {
			// Text that is not a whole number, such as "12.5" or an empty argument, fails here
			// before any parameter is built. The exception carries the raw argument and the target
			// class as message properties.
			DataModelException dmex = new DataModelException("$value cannot be parsed to class $class", "datamodel.parse", ex);
			dmex.addProperty("value", argument);
			dmex.addProperty("class", Long.class.toString());
			throw dmex;
		}
		TimeParameter result = new TimeParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), value);
		result.setHidden(descriptiveParameter.isHidden());
		result.setUom(descriptiveParameter.getUom());
		result.setInterpretation(descriptiveParameter.getInterpretation());
		result.setSortIndex(descriptiveParameter.getSortIndex());
		return result;
	}

}
