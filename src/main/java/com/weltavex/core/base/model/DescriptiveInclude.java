/*
 * A script element that refers to something by key, alongside its id and name. It is read from and
 * written to an Include XML element that holds only those three attributes. It has no child
 * objects, so lookups below it return null, and equality and hash both use the id.
 */
package com.weltavex.core.base.model;

import com.weltavex.core.helper.Locator;

import java.util.ListIterator;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class DescriptiveInclude extends ScriptElement
{

	private static final long serialVersionUID = 1L;
	protected String key;

	// Used internally to CLONE Me
	private DescriptiveInclude()
	{
		// Only this copying constructor links the inherited objectives block to this include; the
		// public constructors do not.
		descriptiveObjectives.setParent(this);
	}

	public DescriptiveInclude(String id, String name, String key)
	{
		this.setId(id);
		this.setName(name);
		this.setKey(key);
	}

	public DescriptiveInclude(Element include)
	{
		this.setId(include.attributeValue("Id"));
		this.setName(include.attributeValue("Name"));
		this.setKey(include.attributeValue("Key"));
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	@Override
	public Element toDom()
	{
		Element e = DocumentFactory.getInstance().createElement("Include");

		e.addAttribute("Id", id);
		e.addAttribute("Name", name);
		e.addAttribute("Key", key);

		return e;
	}

	@Override
	public DescriptiveInclude getCopy()
	{
		// The copy carries only id, name and key. Its parent is unset, so it needs one assigned
		// before getLocator is called.
		DescriptiveInclude p = new DescriptiveInclude();

		//Set cloned Values
		p.setId(this.id);
		p.setName(this.name);
		p.setKey(this.key);
		
		return p;
	}

	@Override
	public Locator getLocator()
	{
		// The path is the parent's locator with this id appended as one more segment, so a parent
		// must be set.
		Locator l = parent.getLocator();
		l.append(this.id);
		return l;
	}


	@Override
	public IAgentObject getChildObject(Locator locator, ListIterator<String> iter)
	{
		return null;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		if(!(obj instanceof DescriptiveInclude))
		{
			return false;
		}
		// object must be DescriptiveInclude at this point
		DescriptiveInclude o = (DescriptiveInclude) obj;
		return this.getId().equals(o.getId());
	}

	@Override
	public int hashCode()
	{
		return id.hashCode();
	}

}
