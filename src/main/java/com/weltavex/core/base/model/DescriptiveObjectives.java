/*
 * The objectives block of a script element: a DescriptiveElement whose parameters are the
 * objectives, with the owning ScriptElement held as its parent. It reads from and writes to an
 * Objectives XML element. It resolves child locators to parameters by id and compares by locator
 * path.
 */
package com.weltavex.core.base.model;

import com.weltavex.core.helper.Locator;

import java.util.ListIterator;

import org.dom4j.Element;

public class DescriptiveObjectives extends DescriptiveElement
{

	private static final long serialVersionUID = 1L;
	protected ScriptElement		parent;

	// Used internally to CLONE Me
	private DescriptiveObjectives()
	{
		setId("objectives");
		setName("Objectives");
		setType("Objectives");

	}

	public DescriptiveObjectives(String id, String name, String type)
	{
		this.setId(id);
		this.setName(name);
		this.setType(type);
	}

	public DescriptiveObjectives(Element objectives)
	{
		// Missing Id, Name and Type attributes are added to the passed-in element itself before
		// reading. The caller's XML therefore changes, and the object gets the defaults
		// objectives, Objectives and Objectives.
		if(objectives.attributeValue("Id") == null)
			objectives.addAttribute("Id", "objectives");
		
		if(objectives.attributeValue("Name") == null)
			objectives.addAttribute("Name", "Objectives");
		
		if(objectives.attributeValue("Type") == null)
			objectives.addAttribute("Type", "Objectives");

		// Passing this makes every parameter read from the XML point at this block.
		super.fromDom(objectives, this);
	}

	@Override
	public Element toDom()
	{
		return super.toDom("Objectives");
	}

	@Override
	public ScriptElement getParent()
	{
		return parent;
	}

	@Override
	public void setParent(ScriptElement parent)
	{
		this.parent = parent;
	}

	public DescriptiveObjectives getCopy()
	{
		DescriptiveObjectives p = new DescriptiveObjectives();
		super.deepCopy(p);
		return p;
	}

	@Override
	public Locator getLocator()
	{
		// The path is the parent's locator plus the fixed segment Objectives, so the id plays no
		// part in it.
		Locator l = parent.getLocator();
		l.append("Objectives");
		return l;
	}
	
	public IAgentObject getChildObject(Locator locator, ListIterator<String> iter)
	{
		// The next locator segment is taken as a parameter id; an unknown id yields null.
		return this.getParameterBy(iter.next());
		
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		if(!(obj instanceof DescriptiveObjectives))
		{
			return false;
		}
		// object must be DescriptiveObjectives at this point
		DescriptiveObjectives o = (DescriptiveObjectives) obj;
		return this.getLocator().equals(o.getLocator());
	}

	@Override
	public int hashCode()
	{
		// Without a parent the hash is 0, which avoids getLocator, since that call needs the
		// parent.
		return (parent == null) ? 0 : getLocator().hashCode();
	}

}
