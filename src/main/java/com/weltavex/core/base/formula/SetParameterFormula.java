package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.parameter.Parameter;

/**
 * Base class for all kinds of set parameter formulas
 */
public abstract class SetParameterFormula extends AbstractFormula
{
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * @see com.weltavex.core.base.formula.AbstractFormula#evaluate()
	 */
	@Override
	public abstract Parameter< ? > evaluate() throws RSPException;
}
