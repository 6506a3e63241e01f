package com.weltavex.core.base.model;

import org.dom4j.Element;

/**
 * The <b>ParameterBag</b> is used to exchange a set of multiple parameters.
 * The ParameterBag can carry zero or more parameters of any type.
 *
 */
public class ParameterBag extends ParameterizedElement implements IObservable
{
    private static final long serialVersionUID = 1L;

    /**
     * XML tag name of a ParameterBag
     */
    public static final String XML_TAG_NAME_EVENT = ParameterBag.class.getSimpleName();

    /**
     * @param id
     * @param name
     * @param type
     */
    public ParameterBag(String id, String name, String type)
    {
        super();
        this.setId(id);
        this.setName(name);
        this.setType(type);
    }

    // XML Methods ---------------------------------------------------------------
    @Override
    public Element toDom()
    {
        return super.toDom(ParameterBag.class.getSimpleName());
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (!(obj instanceof ParameterBag)) return false;
        ParameterBag oS = (ParameterBag) obj;
        // Equality and hash both go through the locator, so they stay consistent with each other.
        return this.getLocator().equals(oS.getLocator());
    }

    @Override
    public int hashCode()
    {
        return this.getLocator().hashCode();
    }

    public ParameterBag(Element element)
    {
        super.fromDom(element, this);
    }

    @Override
    public ParameterBag getCopy()
    {
        // The public constructor sets id, name and type. deepCopy then copies the parameters.
        ParameterBag pB = new ParameterBag(this.getId(), this.getName(), this.getType());
        super.deepCopy(pB);
        return pB;
    }

    @Override
    public ParameterizedElement getParent()
    {
        // A bag never has a parent, and setParent ignores its argument.
        return null;
    }

    @Override
    public void setParent(ParameterizedElement newParent)
    {
    }

    @Override
    protected void deepCopy(ParameterizedElement copyObj)
    {
        super.deepCopy(copyObj);
    }
}
