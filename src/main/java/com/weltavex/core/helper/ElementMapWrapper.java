package com.weltavex.core.helper;

import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.ICoreObject;

import org.dom4j.Element;

public class ElementMapWrapper<T extends ICoreObject> implements IAgentObject
{

    private static final long serialVersionUID = 1L;
    private String id;
    private String name;

    // object version
    private transient long txID = 0L;

	/**
	 * No new object is made: the caller shares id, name, map and version with this instance.
	 */
	public IAgentObject getCopy()
	{
		return this;
	}

    public String getId()
    {
        return id;
    }

    @Override
    public Locator getLocator()
    {
        // String concatenation turns an unset id into the path "/null".
        return new Locator("/" + id);
    }

    public String getName()
    {
        return name;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Element toDom()
    {
        return null;
    }

	private ElementMap<T> elementMap;
	
	public ElementMap<T> getElementMap()
	{
		return elementMap;
	}
	
	public void setElementMap(ElementMap<T> elementMap)
	{
		this.elementMap = elementMap;
	}

    // set/update object version
    public void setTransactionID(final long txID)
    {
        this.txID = txID;
    }

    // get object version
	@Override
	public long getTransactionID() {
		return this.txID;
	}

    // reset object version
	@Override
    public void resetTransactionID()
    {
			// Zero is also the value after construction, and after deserialization because the
			// field is transient.
			this.txID = 0L;
    }
}
