/*
 * Filters errors by an exact, case-sensitive match of their error code against one configured
 * code.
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
public class ErrorCodeSelector<T extends RSPError> extends AbstractRSPSelector<T> {

	private static final long serialVersionUID = 1L;

	private String errorCode;

	public ErrorCodeSelector() {
		super();
	}

	public ErrorCodeSelector(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Errors with a null code never match; if the configured code is null, equals returns false,
	 * so nothing matches until setErrorCode supplies one.
	 */
	@Override
	public boolean select(T e) {
		String errorCode = e.getErrorCode();
		if (errorCode != null && errorCode.equals(this.errorCode)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns a new list in input order without changing the given list.
	 */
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

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
