/*
 * Scales a duration written in the formula argument by the float parameter with the fixed id
 * quantity. The argument is parsed into a long with the shared ISO 8601 duration format. quantity
 * is looked up on the element, or on its parent for an Objectives, and must be a FloatParameter.
 * The truncated product is wrapped in a DurationParameter that copies descriptiveParameter's
 * metadata and is parented to the formula's own element.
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
 * like <code>$multiplyDurationByQuantity&#40;P10D&#41;</code>. Uses as hard coded name 
 * for the second parameter **quantity**.
 */
public class MultiplyDurationByQuantity extends CalculationFormula {
	private static final long serialVersionUID = 1L;
	/**
	 * @see com.weltavex.core.base.formula.CalculationFormula#evaluate()
	 */
	@Override
	public Parameter<Long> evaluate() throws RSPException {
		ParameterizedElement element = getElement();
		logger.debug("parent is "+element.getId()); //$NON-NLS-1$
		logger.debug("argument is "+argument); //$NON-NLS-1$
		long longValue = 0L;
		try {
			longValue = ISO8601FormatFactory.getInstance().getDurationFormat().parse(
					argument);
		} catch (NumberFormatException e) {
			DataModelException dme = new DataModelException(
					"$value cannot be parsed to class $class",
					"datamodel.parse", e);
			dme.addProperty("value", argument);
			dme.addProperty("class", Long.class.toString());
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
		// A quantity of any other parameter type is rejected with key datamodel.parameterType,
		// naming its locator.
		if (!(quantity instanceof FloatParameter)) {
			final DataModelException dme = new DataModelException(
					"Parameter $locator is not of expected type $expectedClassName",
					"datamodel.parameterType");
			dme.addProperty("locator", quantity.getLocator().toString());
			dme.addProperty("expectedClassName",
					FloatParameter.class.getSimpleName());
			throw dme;
		}
		final double paramLongValue = ((FloatParameter) quantity).getValue();
		// The sign of quantity is dropped, so a quantity of -1.5 with a parsed duration of 1000
		// gives 1500, the same as 1.5. The long cast then drops any fraction.
		final double result = Math.abs(paramLongValue) * longValue;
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
