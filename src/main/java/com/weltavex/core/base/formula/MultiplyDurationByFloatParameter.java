/*
 * Computes a duration parameter as the product of two parameters found by id, with the argument
 * giving a duration id and a float id separated by a comma. Both are looked up on the formula's
 * element, or on its parent when the element is an Objectives. The product is truncated to a long
 * and wrapped in a DurationParameter that carries descriptiveParameter's metadata and is parented
 * to the formula's own element.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Objectives;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.DurationParameter;
import com.weltavex.core.base.model.parameter.Parameter;

/**
 * Multiplies the referenced duration parameter by the referenced float parameter. Uses a syntax
 * like <code>$multiplyDurationByFloatParameter&#40;durationId,floatId&#41;</code>.
 */
public class MultiplyDurationByFloatParameter extends CalculationFormula {
	private static final long serialVersionUID = 1L;
	/**
	 * @see com.weltavex.core.base.formula.CalculationFormula#evaluate()
	 */
	@Override
	public Parameter<Long> evaluate() throws RSPException {
		ParameterizedElement element = getElement();
		// Only the first two pieces are used, so "d, f, x" behaves like "d, f", and each piece is
		// trimmed of surrounding spaces.
		final String[] elements = argument.split(",");
		String durationId = "";
		String floatId = "";
		try {
			durationId = elements[0].trim();
			floatId = elements[1].trim();
		} catch (Exception e) {
			DataModelException dme = new DataModelException(
					"Malformed argument $argument for formula $className",
					"datamodel.formulaArgument", e);
			dme.addProperty("argument", argument.toString());
			dme.addProperty("className", this.getClass().getSimpleName());
			throw dme;
		}
		if (element instanceof Objectives) {
			element = element.getParent();
		}	    
		// The float id is checked before the duration id, so when both are absent the error names
		// the float id.
		final Parameter<?> floatParameter = element.getParameterBy(floatId);
		if (floatParameter == null) {
			final DataModelException dme = new DataModelException(
					"Element $element with id $id not found on $parent with id $parentId .",
					"datamodel.secondaryElementNotFound");
			dme.addProperty("element", "Parameter");
			dme.addProperty("id", floatId);
			dme.addProperty("parent", element.getClass().getSimpleName());
			dme.addProperty("parentId", element.getId());
			throw dme;
		}	
		final Parameter<?> durationParameter = element.getParameterBy(durationId);
		if (durationParameter == null) {
			final DataModelException dme = new DataModelException(
					"Element $element with id $id not found on $parent with id $parentId .",
					"datamodel.secondaryElementNotFound");
			dme.addProperty("element", "Parameter");
			dme.addProperty("id", durationId);
			dme.addProperty("parent", element.getClass().getSimpleName());
			dme.addProperty("parentId", element.getId());
			throw dme;
		}
		// Values are unboxed from Double and Long and multiplied as doubles. For example, 1.5
		// times 1000 gives 1500.0, while 2.5 times 3 gives 7.5, which is stored as 7 because the
		// long cast drops the fraction.
		final double floatValue = (Double) floatParameter.getValue();
		final double durationValue = (Long) durationParameter.getValue();
		final double result = floatValue * durationValue;
		final DurationParameter parameter = new DurationParameter(descriptiveParameter.getId(),
																								 descriptiveParameter.getName(),
																								 (long) result);
		parameter.setHidden(descriptiveParameter.isHidden());
		parameter.setUom(descriptiveParameter.getUom());
		parameter.setInterpretation(descriptiveParameter.getInterpretation());
		parameter.setSortIndex(descriptiveParameter.getSortIndex());
		parameter.setParent(getElement());
		return parameter;
	}
}
