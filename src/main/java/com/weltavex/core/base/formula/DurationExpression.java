package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.parameter.DurationParameter;

/**
 * The formula <code>DurationExpression</code> is an expression formula to perform calculations using
 * mathematical expressions. Inside the <code>evaluate()</code> method is <code>DurationParameter</code>.
 *
 *
 *
 */
public class DurationExpression extends AbstractExpression {

    // Version for serialization
    private static final long serialVersionUID  = 1L;

    /**
     * This formula expects a duration object as a result and to know the name and
     * id. <code>evaluate()</code> method generates the the result of the formula.
     */
    @Override
    public DurationParameter evaluate() throws RSPException {

        // The cast truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2. NaN becomes 0, and
        // results beyond the long range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
        long durationVal = (long)this.evaluateFormula();

        // Create the value
        DurationParameter dt = new DurationParameter(
                descriptiveParameter.getId(),
                descriptiveParameter.getName(),
                durationVal);

        dt.setHidden(descriptiveParameter.isHidden());
        dt.setUom(descriptiveParameter.getUom());
        dt.setInterpretation(descriptiveParameter.getInterpretation());
        dt.setSortIndex(descriptiveParameter.getSortIndex());
        // The result is attached to the element that holds this formula.
        dt.setParent(this.getElement());

        return dt;
    }


}
