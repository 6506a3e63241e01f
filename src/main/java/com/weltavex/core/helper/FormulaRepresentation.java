package com.weltavex.core.helper;

import com.weltavex.core.base.formula.Formula;

import java.io.Serializable;

/**
 * A formula together with the key it is registered under in the FormulaHandler.
 */
public class FormulaRepresentation implements Serializable {

	private static final long serialVersionUID = 1L;

	public final String type;
	public final String key;
	public final Formula formula;

	public FormulaRepresentation(String type, String key, Formula formula) {
		this.type = type;
		this.key = key;
		this.formula = formula;
	}
}
