/*
 * Filters errors by their active flag, keeping those whose flag equals the configured value.
 */
package com.weltavex.core.errorHandling.selector;

import com.weltavex.core.base.query.RSPSelector;
import com.weltavex.core.errorHandling.model.RSPError;

import java.util.ArrayList;
import java.util.List;

public class ErrorActiveSelector<T extends RSPError> implements RSPSelector<T> {

	private static final long serialVersionUID = 1L;

	private boolean active;

	public ErrorActiveSelector(boolean active) {
		this.active = active;
	}

	@Override
	public boolean select(T e) {
		if (e.isActive() == this.active) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a new list in input order; the given list is left unchanged, and an empty input gives
	 * an empty result.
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

	public void setActive(boolean active) {
		this.active = active;
	}
}
