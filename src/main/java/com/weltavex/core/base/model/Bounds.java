/*
 * Bounds element under a Resource, built from ids or from an XML element and written back to XML
 * under the tag Bounds. Its locator is the parent resource's locator plus the segment Bounds.
 * Equality and hashing follow that locator, so all Bounds under one resource compare equal
 * whatever their id.
 */
package com.weltavex.core.base.model;

import com.weltavex.core.helper.Locator;

import org.dom4j.Element;

public class Bounds extends ParameterizedElement {

	/**
	 * @see java.io.Serializable
	 */
	private static final long	serialVersionUID	= 1L;

	private Resource			parent;

	/**
	 * Only getCopy uses these defaults, and super.deepCopy then fills the copy from the source.
	 */
	private Bounds() {
		setId("bounds");
		setName("Bounds");
		setType("Bounds");
	}

	public Bounds(String pId, String pName, String pType) {
		setId(pId);
		setName(pName);
		setType(pType);
	}

	@Override
	public Element toDom() {
		return super.toDom("Bounds");
	}

	public Bounds(Element pElement) {
		// fill in default values for missing or empty attributes
		String elementAttribute = pElement.attributeValue("Id");
		// The defaults are written into the passed element itself before fromDom reads it, so the
		// caller's element is changed.
		if (elementAttribute == null || elementAttribute.isEmpty()) {
			pElement.addAttribute("Id", "bounds");
		}
		String elementAttribute2 = pElement.attributeValue("Name");
		if (elementAttribute2 == null || elementAttribute2.isEmpty()) {
			pElement.addAttribute("Name", "Bounds");
		}
		String elementAttribute3 = pElement.attributeValue("Type");
		if (elementAttribute3 == null || elementAttribute3.isEmpty()) {
			pElement.addAttribute("Type", "Bounds");
		}

		super.fromDom(pElement, this);
	}

	public Bounds getCopy() {
		Bounds copy = new Bounds();
		super.deepCopy(copy);
		return copy;
	}

	@Override
	public ParameterizedElement getParent() {
		return parent;
	}

	@Override
	public void setParent(ParameterizedElement pParent) {
		parent = (Resource) pParent;
	}

	@Override
	public Locator getLocator() {
		// Needs a parent; with none set this throws NullPointerException, a case hashCode avoids
		// by returning 0.
		Locator resourceLoc = parent.getLocator();
		resourceLoc.append("Bounds");
		return resourceLoc;
	}

	@Override
	public boolean equals(Object pObj) {
		if (this == pObj) {
			return true;
		}
		if (!(pObj instanceof Bounds)) {
			return false;
		}
		Bounds boundsPair = (Bounds) pObj;

		Locator myLocator = getLocator();
		Locator thatLocator = boundsPair.getLocator();

		return myLocator.equals(thatLocator);
	}

	@Override
	public int hashCode() {
		return parent == null ? 0 : getLocator().hashCode();
	}

}
