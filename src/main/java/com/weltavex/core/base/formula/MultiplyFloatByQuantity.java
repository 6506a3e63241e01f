/*
 * Multiplies a number given as the whole formula argument by the float parameter with the fixed id
 * quantity and returns the product as a FloatParameter. quantity is resolved on the formula's
 * element or, when that element is an Objectives, on its parent, and must be a FloatParameter. The
 * result keeps its full double value, takes its id, name, visibility, unit, interpretation and
 * sort index from descriptiveParameter, and is parented to the formula's own element.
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
 * like <code>$multiplyFloatByQuantity&#40;3.0&#41;</code>. Uses as hard coded name 
 * for the second parameter **quantity**.
 */
public class MultiplyFloatByQuantity extends CalculationFormula {
	private static final long serialVersionUID = 1L;
	/**
	 * @see com.weltavex.core.base.formula.CalculationFormula#evaluate()
	 */
	@Override
	public Parameter<Double> evaluate() throws RSPException {
		ParameterizedElement element = getElement();
		logger.debug("parent is "+element.getId()); //$NON-NLS-1$
		logger.debug("argument is "+argument); //$NON-NLS-1$
		double result;
		double floatValue = 0.0;
		try {
			// Double.parseDouble also accepts forms such as "1e3" or "NaN". Text it rejects is
			// reported with key datamodel.parse.
			floatValue = Double.parseDouble(argument);
		} catch (NumberFormatException e) {
			DataModelException dme = new DataModelException(
					"$value cannot be parsed to class $class",
					"datamodel.parse", e);
			dme.addProperty("value", argument);
			dme.addProperty("class", Double.class.toString());
			throw dme;
		}
		if (element instanceof Objectives) {
			element = element.getParent();
		}	    
		final String quantityId = "quantity";
		final Parameter<?> quantity = element.getParameterBy(quantityId);
		if (quantity == null) {
			final DataModelException dme = new DataModelException(
					"Element $element with id $id not found on $parent with id $parentId .",
					"datamodel.secondaryElementNotFound");
			dme.addProperty("element", "Parameter");
			dme.addProperty("id", quantityId);
			dme.addProperty("parent", element.getClass().getSimpleName());
			dme.addProperty("parentId", element.getId());
			throw dme;
		}	
		// Other parameter types are rejected with key datamodel.parameterType, so the cast below
		// cannot fail.
		if (!(quantity instanceof FloatParameter)) {
			final DataModelException dme = new DataModelException(
					"Parameter $locator is not of expected type $expectedClassName",
					"datamodel.parameterType");
			dme.addProperty("locator", quantity.getLocator().toString());
			dme.addProperty("expectedClassName",
					FloatParameter.class.getSimpleName());
			throw dme;
		}
		final double paramFloatValue = ((FloatParameter) quantity).getValue();
		// For example, an argument of 3.0 and a quantity of 2.5 give 7.5, with no truncation.
		result = floatValue*paramFloatValue;
		final FloatParameter parameter = new FloatParameter(descriptiveParameter.getId(), 
				 																								descriptiveParameter.getName(), 
				 																								result);
		parameter.setHidden(descriptiveParameter.isHidden());
		parameter.setUom(descriptiveParameter.getUom());
		parameter.setInterpretation(descriptiveParameter.getInterpretation());
		parameter.setSortIndex(descriptiveParameter.getSortIndex());
		parameter.setParent(getElement());
		return parameter;
	}
}
