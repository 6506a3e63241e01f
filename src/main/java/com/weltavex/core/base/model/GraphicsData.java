package com.weltavex.core.base.model;

import com.weltavex.core.helper.Locator;

import org.dom4j.Element;

/**
 * Graphics settings that belong to exactly one Resource. Its locator and equality depend on that
 * parent.
 */
public class GraphicsData extends ParameterizedElement {

    private static final long serialVersionUID = 1L;

    // This object is always linked to a containing parameterized element in the tree
    private Resource parent;

    /**
     * Used only by getCopy, whose deepCopy overwrites these defaults.
     */
    private GraphicsData() {

        super();
        setId("graphics");
        setName("Graphics Data");
        setType("GraphicsData");
    }

    public GraphicsData(final String id, final String name, final String type) {

         super();
         setId(id);
         setName(name);
         setType(type);
    }

    @Override
    public Element toDom() {
        return super.toDom("GraphicsData");
    }

    @SuppressWarnings("unchecked")
    public GraphicsData(final Element graphicsElement) {

        // Assign default values if attributes are not available. However they are mandatory
        final String id = graphicsElement.attributeValue("Id");
        // The defaults are written into the caller's DOM element before fromDom reads it, so the
        // element passed in is changed.
        if ((id == null) || (id.isEmpty())) {

            graphicsElement.addAttribute("Id", "graphics");
        }

        final String name = graphicsElement.attributeValue("Name");
        if ((name == null) || (name.isEmpty())) {

            graphicsElement.addAttribute("Name", "Graphics Data");
        }

        final String type = graphicsElement.attributeValue("Type");
        if ((type == null) || (type.isEmpty())) {

            graphicsElement.addAttribute("Type", "GraphicsData");
        }

        // Deserialise graphics data element
        super.fromDom(graphicsElement, this);
    }

    /**
     * Function to deep-copy an graphicsData element object.
     * 
     * @return the copy of the graphicsData element object.
     */
    public GraphicsData getCopy() {
    	GraphicsData element = new GraphicsData();
        super.deepCopy(element);
        return element;
    }

    /**
     * @return the parent element
     */
    @Override
    public ParameterizedElement getParent() {
        return parent;
    }

    /**
     * Unlike all other ParameterizedElements, GraphicsData only accepts a Resource as parent. Therefore this
     * subclass overrides the setParent(pe : ParameterizedElement) method
     * to restrict the parent to be a Resource
     */
    @Override
    public void setParent(final ParameterizedElement pe) {
        // Any parent that is not a Resource throws a ClassCastException; a null parent is
        // accepted.
        this.parent = (Resource) pe;
    }

    /**
     * @return the Locator String of this GraphicsData element
     */
    @Override
    public Locator getLocator() {

    	// A parent must be set first, otherwise this throws a NullPointerException. The result is
    	// the parent's locator extended by "GraphicsData".
    	Locator result = parent.getLocator();
        result.append("GraphicsData");
        return result;
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GraphicsData)) {
            return false;
        }

        GraphicsData otherElement = (GraphicsData) obj;

        return this.getLocator().equals(otherElement.getLocator());
    }

    @Override
    public int hashCode() {

        // Equal elements have equal locators, so the hash is taken from the locator.
        return (parent == null) ? 0 : getLocator().hashCode();
    }
}
