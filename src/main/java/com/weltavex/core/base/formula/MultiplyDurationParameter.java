/*
 * Multiplies a float parameter, found by id, by a factor given in the argument and returns the
 * product as a duration. The argument is split on a comma into exactly an id and a factor. The
 * factor is read as an ISO 8601 duration when it starts with P and as a double otherwise. The id
 * is resolved on the element, or on its parent for an Objectives, and the truncated product
 * becomes a DurationParameter carrying descriptiveParameter's metadata.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Objectives;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.DurationParameter;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.helper.ISO8601FormatFactory;

/**
 * Multiplies the parameters value by the parentheses. Uses a syntax
 * like <code>$multiplyDurationParameter&#40;parameterId,3.0&#41;</code>.
 */
public class MultiplyDurationParameter extends CalculationFormula {
	private static final long serialVersionUID = 1L;
	/**
	 * @see com.weltavex.core.base.formula.CalculationFormula#evaluate()
	 */
	@Override
	public Parameter<Long> evaluate() throws RSPException {
		ParameterizedElement element = getElement();
		logger.debug("parent is " + element.getId());
		logger.debug("argument is "+argument);
		final String[] elements = argument.split(",");
		String id = "";
		String val = "";
		double longValue = 0;
		double result;
		// Exactly two pieces are accepted. Both "id,1,2" and "id," fall through to the
		// malformed-argument error, the latter because String.split drops trailing empty strings.
		if (elements.length == 2) {
			id = elements[0].trim();
			val = elements[1].trim();
			if (val.startsWith("P"))
				longValue = ISO8601FormatFactory.getInstance().getDurationFormat().parse(val);
			else {
				try {
					longValue = Double.parseDouble(val);
				} catch (NumberFormatException e) {
					DataModelException dme = new DataModelException(
							"$value cannot be parsed to class $class",
							"datamodel.parse", e);
					dme.addProperty("value", val);
					dme.addProperty("class", Double.class.toString());
					throw dme;
				}
			}
			if (element instanceof Objectives) {
				element = element.getParent();
			}	    
			final FloatParameter paramLongValue = (FloatParameter) element
					.getParameterBy(id);
			if (paramLongValue == null) {
				final DataModelException dme = new DataModelException(
						"Element $element with id $id not found on $parent with id $parentId .",
						"datamodel.secondaryElementNotFound");
				dme.addProperty("element", "Parameter");
				dme.addProperty("id", id);
				dme.addProperty("parent", element.getClass().getSimpleName());
				dme.addProperty("parentId", element.getId());
				throw dme;
			}	
			// For example, a factor "2.5" and a parameter value of 4.0 give 10.0, stored as 10.
			// Fractional products are truncated by the long cast.
			result = longValue*paramLongValue.getValue();
			final DurationParameter parameter = new DurationParameter(descriptiveParameter.getId(),
					 																						descriptiveParameter.getName(),
					 																						(long)result);
			parameter.setHidden(descriptiveParameter.isHidden());
			parameter.setUom(descriptiveParameter.getUom());
			parameter.setInterpretation(descriptiveParameter.getInterpretation());
			parameter.setSortIndex(descriptiveParameter.getSortIndex());
			// The parent is the formula's own element, even when the lookup used the
			// Objectives' parent.
			parameter.setParent(getElement());
			return parameter;
		}

		// Reached only when the argument did not split into two pieces.
		final DataModelException dme = new DataModelException(
				"Malformed argument $argument for formula $className",
				"datamodel.formulaArgument");
		dme.addProperty("argument", argument.toString());
		dme.addProperty("className", this.getClass().getSimpleName());
		throw dme;

	}
}
