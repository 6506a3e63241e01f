/*
 * Filters errors by an exact, case-sensitive match of their cause against one configured cause
 * string.
 */
package com.weltavex.core.errorHandling.selector;

import com.weltavex.core.base.query.AbstractRSPSelector;
import com.weltavex.core.errorHandling.model.RSPError;

import java.util.ArrayList;
import java.util.List;

/**
 * Klasse zum filtern von {@link RSPError}s
 *
 */
public class ErrorCauseSelector<T extends RSPError> extends AbstractRSPSelector<T> {

	private static final long serialVersionUID = 1L;

	private String errorCause;

	public ErrorCauseSelector() {
		super();
	}

	/**
	 * Trims the argument, so " disk " matches a cause of "disk"; a null argument throws
	 * NullPointerException here.
	 */
	public ErrorCauseSelector(String errorCause) {
		this.errorCause = errorCause.trim();
	}

	/**
	 * An error without a cause never matches, and after the no-argument constructor the configured
	 * cause is null, so nothing matches until setErrorCode is called.
	 */
	@Override
	public boolean select(T e) {
		String cause = e.getCause();
		if (cause != null && cause.equals(errorCause)) {
			return true;
		}
		return false;
	}

	@Override
	public List<T> selectFrom(List<T> list) {
		List<T> list1 = new ArrayList<T>();
		for (T e : list) {
			if (select(e)) {
				list1.add(e);
			}
		}
		return list1;
	}

	/**
	 * Sets the cause compared in select, stored without the trimming the constructor applies.
	 */
	public void setErrorCode(String errorCause) {
		this.errorCause = errorCause;
	}
}
