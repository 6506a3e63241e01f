package com.weltavex.core.base.model;

import com.weltavex.core.helper.Locator;

import org.dom4j.Element;

/**
 * Management data for a containing element. Unlike GraphicsData and Objectives, it accepts any
 * ParameterizedElement as its parent.
 */
public class ManagementData extends ParameterizedElement {

    private static final long serialVersionUID = 1L;

    // This object is always linked to a containing parameterized element in
    // the tree
    protected ParameterizedElement parent;

    /**
     * Constructor of MgmtData object.
     */
    private ManagementData() {
	// Used only by getCopy; deepCopy replaces these defaults.
	super();

	setId("mgmData");
	setName("Management Data");
	setType("ManagementData");
    }

    public ManagementData(String id, String name, String type) {
	super();
	setId(id);
	setName(name);
	setType(type);
    }

    @Override
    public Element toDom() {
	return super.toDom("ManagementData");
    }

    /**
     * Constructor of MgmtData object.
     * 
     * @param element
     *            Management data in DOM notation.
     */
    @SuppressWarnings("unchecked")
    public ManagementData(final Element element) {

	// Assign default values if attributes are not available. However they
	// are mandatory
	final String id = element.attributeValue("Id");
	// A missing or empty attribute is filled in on the caller's element itself before fromDom
	// reads it.
	if ((id == null) || (id.isEmpty())) {

	    element.addAttribute("Id",
		    "mgmData");
	}

	final String name = element.attributeValue("Name");
	if ((name == null) || (name.isEmpty())) {

	    element.addAttribute("Name", "Management Data");
	}

	final String type = element.attributeValue("Type");
	if ((type == null) || (type.isEmpty())) {

	    element.addAttribute("Type", "ManagementData");
	}

	// Deserialise management data element
	super.fromDom(element, this);
    }

    /**
     * Function to deep-copy an mgmtdata element object.
     * 
     * @return the copy of the mgmtdata element object.
     */
    public ManagementData getCopy() {
	ManagementData mdata = new ManagementData();
	super.deepCopy(mdata);
	return mdata;
    }

    /**
     * @return the parent element
     */
    @Override
    public ParameterizedElement getParent() {
	return this.parent;
    }

    /**
     * Sets the parent element; any ParameterizedElement is accepted.
     */
    @Override
    public void setParent(final ParameterizedElement parent) {
	// Accepts any ParameterizedElement, including null.
	this.parent = parent;
    }

    @Override
    public Locator getLocator() {
	// Needs a parent, otherwise this throws a NullPointerException. The locator segment is
	// "MgmtData", while the DOM tag is "ManagementData".
	Locator result = parent.getLocator();
	result.append("MgmtData");
	return result;
    }

    @Override
    public boolean equals(final Object obj) {

	if (this == obj) {
	    return true;
	}
	if (!(obj instanceof ManagementData)) {
	    return false;
	}

	ManagementData otherElement = (ManagementData) obj;
	return this.getLocator().equals(otherElement.getLocator());
    }

    @Override
    public int hashCode() {

	// Equal elements have equal locators, so the hash is taken from the locator.
	return (parent == null) ? 0 : getLocator().hashCode();
    }
}
