/*
 * Multiplies a float parameter, found by id, by a constant given in the argument and returns a
 * FloatParameter. The argument must split on a comma into exactly an id and a number, and anything
 * else ends in a malformed-argument error with key datamodel.formulaArgument. The id is resolved
 * on the element, or on its parent when the element is an Objectives, and must name a
 * FloatParameter. The double product is returned unrounded, with descriptiveParameter's metadata
 * and the formula's own element as parent.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Objectives;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.Parameter;

/**
 * Multiplies the parameters value by the parentheses. Uses a syntax
 * like <code>$multiplyFloatParameter&#40;$element/idStelle,3.0&#41;</code>.
 */
public class MultiplyFloatParameter extends CalculationFormula {
	private static final long serialVersionUID = 1L;
	/**
	 * @see com.weltavex.core.base.formula.CalculationFormula#evaluate()
	 */
	@Override
	public Parameter<Double> evaluate() throws RSPException {
		ParameterizedElement element = getElement();
		logger.debug("parent is " + element.getId());
		logger.debug("argument is "+argument);
		final String[] elements = argument.split(",");
		String id = "";
		String val = "";
		double floatValue = 0.0;
		double result;
		// Pieces are trimmed, so "rate , 3.0" gives id "rate" and factor 3.0. Both "rate,3.0,1"
		// and "rate," have the wrong count and fall through.
		if (elements.length == 2) {
			id = elements[0].trim();
			val = elements[1].trim();
				try {
					floatValue = Double.parseDouble(val);
				} catch (NumberFormatException e) {
					DataModelException dme = new DataModelException(
							"$value cannot be parsed to class $class",
							"datamodel.parse", e);
					dme.addProperty("value", val);
					dme.addProperty("class", Double.class.toString());
					throw dme;
				}
			if (element instanceof Objectives) {
				element = element.getParent();
			}	    
			final Parameter<?> paramLongValue = element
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
			// The type check guards the cast below and reports the locator with key
			// datamodel.parameterType.
			if (!(paramLongValue instanceof FloatParameter)) {
				final DataModelException dme = new DataModelException(
						"Parameter $locator is not of expected type $expectedClassName",
						"datamodel.parameterType");
				dme.addProperty("locator", paramLongValue.getLocator().toString());
				dme.addProperty("expectedClassName",
						FloatParameter.class.getSimpleName());
				throw dme;
			}
			final double paramFloatValue = ((FloatParameter) paramLongValue).getValue();
			// A factor of 3.0 and a parameter value of 1.5 give 4.5.
			result = floatValue*paramFloatValue;
			final FloatParameter parameter = new FloatParameter(descriptiveParameter.getId(),
					 																						descriptiveParameter.getName(),
					 																						result);
			parameter.setHidden(descriptiveParameter.isHidden());
			parameter.setUom(descriptiveParameter.getUom());
			parameter.setInterpretation(descriptiveParameter.getInterpretation());
			parameter.setSortIndex(descriptiveParameter.getSortIndex());
			// The result is parented to the formula's element even when the lookup moved to the
			// Objectives' parent.
			parameter.setParent(getElement());
			return parameter;
		}

		final DataModelException dme = new DataModelException(
				"Malformed argument $argument for formula $className",
				"datamodel.formulaArgument");
		dme.addProperty("argument", argument.toString());
		dme.addProperty("className", this.getClass().getSimpleName());
		throw dme;

	}
}
