/*
 * Turns the numeric result of the inherited evaluateFormula into an IntegerParameter by narrowing
 * it with an int cast. The new parameter copies its id, name, visibility, unit, interpretation and
 * sort index from descriptiveParameter.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.parameter.IntegerParameter;

/**
 * Represents an integer expression formula that handles the
 * evaluate.
 */
public class IntegerExpression extends AbstractExpression {
	private static final long serialVersionUID = 1L;

	/**
	 * Cast evaluation result to integer.
	 * @see com.weltavex.core.base.formula.AbstractExpression#evaluate()
	 * @return the calculated parameter
	 */
	@Override
	public IntegerParameter evaluate() throws RSPException {
		final int result = (int) evaluateFormula();
		final IntegerParameter parameter = new IntegerParameter(descriptiveParameter.getId(),
																									  descriptiveParameter.getName(),
																									  result);
		parameter.setHidden(descriptiveParameter.isHidden());
		parameter.setUom(descriptiveParameter.getUom());
		parameter.setInterpretation(descriptiveParameter.getInterpretation());
		parameter.setSortIndex(descriptiveParameter.getSortIndex());
		// The result is attached to the formula's element, so callers get it back already
		// parented.
		parameter.setParent(getElement());
		return parameter;
	}	
	
}
