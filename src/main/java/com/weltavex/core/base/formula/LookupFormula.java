/*
 * Abstract base that redeclares evaluate as abstract, so each subclass must build its own
 * Parameter.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.parameter.Parameter;

public abstract class LookupFormula extends AbstractFormula {
	private static final long serialVersionUID = 1L;

	@Override
	public abstract Parameter<?> evaluate() throws RSPException;
}
