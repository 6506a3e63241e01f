package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.parameter.Parameter;

/**
 * A formula <code>CalculationFormula</code> is a parent class to perform calculation or
 * process formula. The formula is expected to produce a scalar as a result.
 *
 *
 */
public abstract class CalculationFormula extends AbstractFormula {

    // Version for serialization
    private static final long serialVersionUID  = 1L;

    // ---------------------------------------------------------------- //
    // Evaluate Method ------------------------------------------------ //
    // ---------------------------------------------------------------- //
    /**
     * API to evaluate the formula. It will return the scalar result from
     * the formula execution.
     */
    @Override
    abstract public Parameter<?> evaluate() throws RSPException;

}
