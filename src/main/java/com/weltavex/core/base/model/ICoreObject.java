package com.weltavex.core.base.model;

import com.weltavex.core.helper.Locator;

import java.util.concurrent.locks.Lock;

import org.dom4j.Element;

/**
 * Additional helper objects on IAgentObject base for all core objects in RSP.
 * 
 */
public interface ICoreObject extends IObservable, IAgentObject {
	/**
	 * @return the type of the object
	 */
	public String getType();

	/**
	 * Get the id of this object.
	 * 
	 * @return Id of this object.
	 */
	@Override
	public String getId();

	/**
	 * Parses this object into a DOM tree.
	 * 
	 * @return The object in DOM.
	 */
	@Override
	public Element toDom();

	/**
	 * @return the Locator String of an ContentElement
	 */
	@Override
	public Locator getLocator();

	/**
	 * Lock for coordinating access to this object. Model returns null here, so callers cannot
	 * assume a lock exists.
	 */
	public Lock getLock();

}
