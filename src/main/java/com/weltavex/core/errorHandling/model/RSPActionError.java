package com.weltavex.core.errorHandling.model;

/**
 * Die Klasse stellt einen ActionError dar.
 *
 */
public class RSPActionError extends RSPError {

	private static final long serialVersionUID = 1L;

	/**
	 * Passes id, date and code straight to RSPError and adds no state.
	 */
	public RSPActionError(String id, long date, String errorCode) {
		super(id, date, errorCode);
	}

}
