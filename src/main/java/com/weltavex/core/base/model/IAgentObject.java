package com.weltavex.core.base.model;

import com.weltavex.core.helper.Locator;

import java.io.Serializable;

import org.dom4j.Element;

/**
 * Elementary object interface for agent side objects.
 * 
 */
public interface IAgentObject extends Serializable, ITransactionObject {

	/**
	 * @return the id of the object
	 */
	public String getId();

	/**
	 * @return Name of this object.
	 */
	public String getName();

	/**
	 * Set the id
	 */
	public void setId(String id);

	/**
	 * Set name of this object.
	 * 
	 * @param name
	 *            Name of this object.
	 */
	public void setName(String name);

	/**
	 * Parses this object into a DOM tree.
	 * 
	 * @return The object in DOM.
	 */
	public Element toDom();

	/**
	 * Parses this object into a String.
	 * 
	 * @return The object in String representation.
	 */
	@Override
	public String toString();

	/**
	 * Identifies the object's position in the element tree.
	 */
	public Locator getLocator();

	/**
	 * Redeclared to mark that agent objects define their own equality; Object's versions still
	 * satisfy the interface.
	 */
	@Override
	public boolean equals(Object obj);

	@Override
	public int hashCode();
}
