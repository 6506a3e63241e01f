package com.weltavex.core.base.model;

import com.weltavex.core.helper.Locator;

import java.io.Serializable;

/**
 * Common interface between ICoreObject and Event.
 */
public interface IObservable extends Serializable
{
	/**
	 * @return Id of the internal data object.
	 */
	public String getId();

	/**
	 * @return deep-copy of internal data object.
	 */
	public IObservable getCopy();

	/**
	 * @return locator of the internal data object.
	 */
	public Locator getLocator();
}
