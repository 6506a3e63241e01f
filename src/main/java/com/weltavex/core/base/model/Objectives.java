package com.weltavex.core.base.model;

import com.weltavex.core.helper.Locator;

import org.dom4j.Element;

/**
 * Objectives of a single WorkflowElement. The locator, and therefore equality, derives from that
 * parent.
 */
public class Objectives extends ParameterizedElement {

    private static final long serialVersionUID = 1L;

    // This object is always linked to a containing parameterized element in
    // the tree
    private WorkflowElement parent;

    /**
     * Constructor of objectives object.
     */
    private Objectives() {
	// Used only by getCopy; deepCopy overwrites these defaults.
	super();

	setId("objectives");
	setName("Objectives");
	setType("Objectives");
    }

    public Objectives(String id, String name, String type) {
	super();
	setId(id);
	setName(name);
	setType(type);
    }

    /**
     * Parses this object into a DOM tree.
     * 
     * @return The object in DOM.
     */
    @Override
    public Element toDom() {
	return super.toDom("Objectives");
    }

    /**
     * Constructor of Objectives.
     * 
     * @param element
     *            Objectives in DOM notation.
     */
    @SuppressWarnings("unchecked")
    public Objectives(final Element element) {

	// Assign default values if attributes are not available. However they
	// are mandatory
	final String id = element.attributeValue("Id");
	// Defaults are written into the passed element itself, because fromDom reads them from there.
	if ((id == null) || (id.isEmpty())) {

	    element.addAttribute("Id",
		    "objectives");
	}

	final String name = element.attributeValue("Name");
	if ((name == null) || (name.isEmpty())) {

	    element.addAttribute("Name", "Objectives");
	}

	final String type = element.attributeValue("Type");
	if ((type == null) || (type.isEmpty())) {

	    element.addAttribute("Type", "Objectives");
	}

	// Deserialise objectives element
	super.fromDom(element, this);
    }

    /**
     * Function to deep-copy an objectives data element object.
     * 
     * @return the copy of an objectives data element object.
     */
    public Objectives getCopy() {
	Objectives objectives = new Objectives();
	super.deepCopy(objectives);
	return objectives;

    }

    /**
     * @return the parent element
     */
    @Override
    public ParameterizedElement getParent() {
	return this.parent;
    }

    /**
     * Unlike all other ParameterizedElements, Objectives only knows exactly one possible parent (WorkflowElement).
     * Therefore this subclass overrides the setParent(pe : ParameterizedElement) method to restrict the parent to
     * be a WorkflowElement.
     */
    @Override
    public void setParent(final ParameterizedElement pe) {
	// Any parent other than a WorkflowElement throws a ClassCastException; a null parent is
	// accepted.
	this.parent = (WorkflowElement) pe;
    }

    @Override
    public Locator getLocator() {
	// Throws a NullPointerException when no parent is set. The result is the parent's locator plus
	// "Objectives".
	Locator result = parent.getLocator();
	result.append("Objectives");
	return result;
    }

    @Override
    public boolean equals(final Object obj) {

	if (this == obj) {
	    return true;
	}
	if (!(obj instanceof Objectives)) {
	    return false;
	}

	Objectives otherElement = (Objectives) obj;
	return this.getLocator().equals(otherElement.getLocator());
    }

    @Override
    public int hashCode() {

	// Equal objectives have equal locators, so the hash is taken from the locator.
	return (parent == null) ? 0 : getLocator().hashCode();
    }
}
