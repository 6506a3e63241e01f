/*
 * Serializable outcome of a service call: an integer status, one of the constants below, plus text
 * that can be appended to.
 */
package com.weltavex.core.base.service;

import java.io.Serializable;

public  interface ServiceResult extends Serializable {
	// TODO enum
	public static final int ERROR = 0;
	public static final int SUCCESS = 1;
	public static final int WARNING = 2;

	public String	getText();
	public void		append(String text);
	public int		getStatus();
	public void		setStatus(int status);
}
