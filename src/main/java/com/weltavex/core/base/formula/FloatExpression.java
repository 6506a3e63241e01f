package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.parameter.FloatParameter;

/**
 * The formula <code>FloatExpression</code> is an expression formula to perform calculations using
 * mathematical expressions. Inside the <code>evaluate()</code> method is <code>FloatParameter</code>.
 *
 */
public class FloatExpression extends AbstractExpression {

    // Version for serialization
    private static final long serialVersionUID  = 1L;

    /**
     * This formula expects a float object as a result and to know the name and
     * id. <code>evaluate()</code> method generates the the result of the formula.
     *
     */
    @Override
    public FloatParameter evaluate() throws RSPException {

        // The double result is passed on unchanged; no rounding is applied here.
        double result = this.evaluateFormula();

        // Create the value
        FloatParameter param = new FloatParameter(
                descriptiveParameter.getId(),
                descriptiveParameter.getName(),
                result);

        param.setHidden(descriptiveParameter.isHidden());
        param.setUom(descriptiveParameter.getUom());
        param.setInterpretation(descriptiveParameter.getInterpretation());
        param.setSortIndex(descriptiveParameter.getSortIndex());
        // The result is attached to the element that holds this formula.
        param.setParent(this.getElement());

        return param;

    }

}
