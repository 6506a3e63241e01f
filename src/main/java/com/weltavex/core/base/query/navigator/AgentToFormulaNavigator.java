/*
 * Lists every formula known to the formula handler as a FormulaRepresentation, one per key, in the
 * order of the handler's key list.
 */
package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.formula.Formula;
import com.weltavex.core.base.handler.FormulaHandler;
import com.weltavex.core.helper.FormulaRepresentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigates to the backing Formula representation from the agent.
 * 
 * @see AbstractNavigator
 */
public class AgentToFormulaNavigator extends
								AbstractNavigator<FormulaRepresentation> {

	private static final long serialVersionUID = 1L;

	/**
	 * Fetch all available Formulas.
	 */
	@Override
	public List<FormulaRepresentation> perform() {
		// The handler returned by this call is used directly, with no null check.
		FormulaHandler formulaHandler = RSPContainerHelper.getFormulaHandler(true);
		List<FormulaRepresentation> retVal = new ArrayList<FormulaRepresentation>();
		for (String formulaKey : formulaHandler.getKeyList()) {
			Formula p = formulaHandler.getFormulaBy(formulaKey);
			// The first argument is null, in the position where AgentToPolicyNavigator passes the
			// policy type.
			retVal.add(new FormulaRepresentation(null, formulaKey, p));
		}
		return retVal;
	}

}
