/*
 * Multiplies a number given as the whole argument by the float parameter with the fixed id
 * quantity and returns the product as a FloatParameter. Its steps match MultiplyFloatByQuantity,
 * except that the declared return type is Parameter<?>. quantity is resolved on the formula's
 * element or, for an Objectives, on its parent. A missing or non-float parameter raises a
 * DataModelException, and the result copies descriptiveParameter's metadata.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Objectives;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.Parameter;

/**
 * Multiplies the parameters value by the parentheses. Uses a syntax like <code>$multiplyQuantityParameter&#40;3.0&#41;</code>.
 * Uses as hard coded name for the second parameter <b>quantity</b>.
 * Use {@link MultiplyFloatByQuantity} instead.
 */
@Deprecated
public class MultiplyQuantityParameter extends CalculationFormula {
  private static final long serialVersionUID = 1L;
  /**
   * @see com.weltavex.core.base.formula.CalculationFormula#evaluate()
   */
  @Override
  public Parameter<?> evaluate() throws RSPException {
	ParameterizedElement element = getElement();
	logger.debug("parent is "+element.getId()); //$NON-NLS-1$
	logger.debug("argument is "+argument); //$NON-NLS-1$
    double longValue = 0.0;
    try {
      // Any argument that is not a plain double, such as "3,0" or "x", raises a DataModelException
      // with key datamodel.parse before any lookup happens.
      longValue = Double.parseDouble(argument);
    }
    catch (NumberFormatException e) {
      DataModelException dme = new DataModelException("$value cannot be parsed to class $class", "datamodel.parse", e);
      dme.addProperty("value", argument);
      dme.addProperty("class", Double.class.toString());
      throw dme;
    }
    if (element instanceof Objectives) {
    	element = element.getParent();
    }	    
    // The id is fixed, so the formula depends on the element or its parent carrying a parameter
    // with id quantity.
    final String quantityId = "quantity";
    final Parameter<?> quantity = element.getParameterBy(quantityId);
    if (quantity == null) {
      final DataModelException dme = new DataModelException("Element $element with id $id not found on $parent with id $parentId .", "datamodel.secondaryElementNotFound");
      dme.addProperty("element", "Parameter");
      dme.addProperty("id", quantityId);
      dme.addProperty("parent", element.getClass().getSimpleName());
      dme.addProperty("parentId", element.getId());
      throw dme;
    }	
    if (!(quantity instanceof FloatParameter)) {
      final DataModelException dme = new DataModelException("Parameter $locator is not of expected type $expectedClassName", "datamodel.parameterType");
      dme.addProperty("locator", quantity.getLocator().toString());
      dme.addProperty("expectedClassName", FloatParameter.class.getSimpleName());
      throw dme;
    }
    double paramLongValue = ((FloatParameter) quantity).getValue();
    // An argument of 2 and a quantity of 0.5 give 1.0, kept as a double.
    double result = longValue * paramLongValue;
    FloatParameter parameter = new FloatParameter(descriptiveParameter.getId(), 
    		                                          descriptiveParameter.getName(), 
    		                                          result);
    parameter.setHidden(descriptiveParameter.isHidden());
    parameter.setUom(descriptiveParameter.getUom());
    parameter.setInterpretation(descriptiveParameter.getInterpretation());
    parameter.setSortIndex(descriptiveParameter.getSortIndex());
    // The parent is the formula's element, not the Objectives' parent used for the lookup.
    parameter.setParent(getElement());
    return parameter;
  }
}
