package com.weltavex.core.base.handler;

import com.weltavex.core.base.RSPComponentLifecycle;
import com.weltavex.core.errorHandling.model.RSPError;

import java.util.Collection;

/**
 * Lifecycle-managed store of RSPError entries, addressed by string id.
 */
public interface ErrorHandler extends RSPComponentLifecycle { 
	
	/**
	 * returns a copy of the internal elements.
	 * One can iterate over the copy and at the same time remove elements of
	 * the original list via removeElementBy().
	 * 
	 * @return copy of the data 
	 */
	Collection<RSPError> getElementsCopy();
	
	/**
	 * No copy is promised here. To remove entries while iterating, iterate getElementsCopy()
	 * instead.
	 */
	Collection<RSPError> getElements();

	RSPError getElementBy(String id);

	void addElement(RSPError report);

	RSPError removeElementBy(String id);

	void trim();

	String getUniqueId();
}
