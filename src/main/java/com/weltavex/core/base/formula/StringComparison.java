/*
 * Compares the string values of two parameters of the formula's element, named by a
 * comma-separated argument. It returns a FloatParameter with the descriptive parameter's id and
 * name, holding 1.0 when the values are equal and 0.0 otherwise.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.Parameter;

/** Represents a comparison between two Strings.
 *
 */
public class StringComparison extends LookupFormula {

	private static final long	serialVersionUID	= 1L;

	@Override
	public Parameter<?> evaluate() throws RSPException
	{
		// Only the first two ids are used, so "a,b,c" ignores c. A single id, or a trailing comma
		// as in "a," (which still splits into one piece), goes to the malformed-argument branch.
		String[] split = argument.split(",");
		if (split.length > 1) {

			String parameterId1 = split[0].trim();
			String parameterId2 = split[1].trim();
			ParameterizedElement parent = getElement();
			Parameter<?> StringParam1 = parent.getParameterBy(parameterId1);
			Parameter<?> StringParam2 = parent.getParameterBy(parameterId2);
			if (StringParam1 == null || StringParam2 == null) {
				// referenced parameter not found on the element
				DataModelException ex = new DataModelException("Parameter in argument $argument for formula $className not found", "datamodel.formulaArgument");
				ex.addProperty("argument", argument);
				ex.addProperty("className", this.getClass().getSimpleName());
				throw ex;
			}
			String value1= StringParam1.getValueAsString();
			String value2= StringParam2.getValueAsString();
			FloatParameter comparisonResult = new FloatParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), 0.0);
			// The comparison is exact and case-sensitive on the values' string forms, so "Abc"
			// against "abc" yields 0.0.
			if(value1.equals(value2)) {
				comparisonResult.setValue(1d);
			}
			// The result is attached to the same element whose parameters were compared.
			comparisonResult.setParent(getElement());
			return comparisonResult;
		} else {
			// formula definition malformed
			DataModelException ex = new DataModelException("Malformed argument $argument for formula $className", "datamodel.formulaArgument");
			ex.addProperty("argument", argument);
			ex.addProperty("className", this.getClass().getSimpleName());
			throw ex;
		}
	}
}
