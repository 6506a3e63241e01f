/*
 * A named parameter of a descriptive element. It holds a formula key and an argument, plus display
 * settings: interpretation, unit of measure, hidden flag and sort index. It round-trips through a
 * Parameter XML element, where optional settings are written only when they differ from their
 * defaults and are read back only when present. In equals its identity is the locator path built
 * from its parent, so a parent must be set before comparing.
 */
package com.weltavex.core.base.model;

import com.weltavex.core.helper.Locator;

import java.io.Serializable;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class DescriptiveParameter extends AgentObject implements Serializable
{

	private static final long	serialVersionUID	= 1L;

	protected String					argument;
	protected String					formulaKey;

	
	/**
	 * Set by DescriptiveElement.addParameter or fromDom. getLocator dereferences it, so a
	 * parameter without a parent cannot build a locator.
	 */
	protected DescriptiveElement		parent;
	// Used internally to CLONE Me
	private DescriptiveParameter()
	{

	}

	public DescriptiveParameter(String id, String name, String formula, String argument)
	{
		this.setId(id);
		this.setName(name);
		this.setFormulaKey(formula);
		this.setArgument(argument);
	}

	public String getFormulaKey()
	{
		return formulaKey;
	}

	public void setFormulaKey(String formulaKey)
	{
		this.formulaKey = formulaKey;
	}

	public DescriptiveElement getParent()
	{
		return parent;
	}

	public void setParent(DescriptiveElement parent)
	{
		this.parent = parent;
	}

	public String getArgument()
	{
		return argument;
	}

	public void setArgument(String argument)
	{
		this.argument = argument;
	}

	@Override
	public Element toDom()
	{
		Element e = DocumentFactory.getInstance().createElement("Parameter");

		e.addAttribute("Id", this.getId());
		e.addAttribute("Name", this.name);
		e.addAttribute("Formula", this.formulaKey);
		e.addAttribute("Argument", this.argument);
		
		// Leaving defaults out keeps the XML short. The Element constructor falls back to the same
		// defaults when an attribute is absent, so both forms read back alike.
		if(!interpretation.equals(defaultInterpretations))
		{
			e.addAttribute("Interpretation", this.interpretation);
		}

		if(!uom.equals(defaultUOMs))
		{
			e.addAttribute("UOM", this.uom);
		}
	
		if(hidden)
		{
			e.addAttribute("Hidden", Boolean.toString(hidden));
		}
	
		// Only positive indexes are written, so 0 and negative values are both read back as 0.
		if(index > 0)
		{
			e.addAttribute("Index", Integer.toString(index));
		}
		

		return e;
	}
	/**
	 * Default for both interpretation and unit of measure; values equal to it are left out of the
	 * XML.
	 */
	protected final static String	defaultInterpretations	= "None";
	protected final static String	defaultUOMs	= "None";

	protected String interpretation = defaultInterpretations;
	protected String uom = defaultUOMs;
	protected boolean hidden = false;
	protected int index = 0;
	
	public DescriptiveParameter(Element objective)
	{
		this.setId(objective.attributeValue("Id"));
		this.name = objective.attributeValue("Name");
		this.formulaKey = objective.attributeValue("Formula");
		this.argument = objective.attributeValue("Argument");
		
		if(objective.attributeValue("Interpretation") != null)
		{
			this.interpretation = objective.attributeValue("Interpretation");
		}
	
		if(objective.attributeValue("UOM") != null)
		{
			this.uom = objective.attributeValue("UOM");
		}
		
		if(objective.attributeValue("Index") != null)
		{
			this.index = Integer.parseInt(objective.attributeValue("Index"));
		}
		
		if(objective.attributeValue("Hidden") != null)
		{
			this.hidden = Boolean.valueOf(objective.attributeValue("Hidden"));
		}
	}

	@Override
	public Long getOid()
	{
		return oid;
	}

	@Override
	public void setOid(Long id)
	{
		this.oid = id;
	}

	/**
	 * @return the uom
	 */
	public String getUom()
	{
		return uom;
	}

	/**
	 * @param uom the uom to set
	 */
	public void setUom(String uom)
	{
		this.uom = uom;
	}

	/**
	 * @return the hidden
	 */
	public boolean isHidden()
	{
		return hidden;
	}

	/**
	 * @param hidden the hidden to set
	 */
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	/**
	 * @return the interpretation
	 */
	public String getInterpretation()
	{
		return interpretation;
	}

	/**
	 * @param interpretation the interpretation to set
	 */
	public void setInterpretation(String interpretation)
	{
		this.interpretation = interpretation;
	}

	/**
	 * @return the sortIndex
	 */
	public int getSortIndex()
	{
		return index;
	}

	/**
	 * @param index the sortIndex to set
	 */
	public void setSortIndex(int index)
	{
		this.index = index;
	}

	public DescriptiveParameter getCopy()
	{
		// Base fields are copied via deepCopy, then each setting is copied in turn. The parent
		// stays unset for the receiving element to assign, as addParameter does.
		DescriptiveParameter p = new DescriptiveParameter();
		super.deepCopy(p);
		
		//Set cloned Values
		p.setArgument(this.argument);
		p.setFormulaKey(this.formulaKey);
		p.setHidden(this.hidden);
		p.setSortIndex(this.index);
		p.setInterpretation(this.interpretation);
		p.setUom(this.uom);
		
		return p;
	}

	@Override
	public Locator getLocator()
	{
		
		// Under a ScriptElement parent the path gains an extra Parameter segment, giving task path
		// + Parameter + id. Under an objectives block it is simply the objectives path + id.
		Locator l = parent.getLocator();

		if(this.getParent() instanceof ScriptElement)
			l.append("Parameter");
		
		l.append(this.getId());
		return l;
	}


	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		if(!(obj instanceof DescriptiveParameter))
		{
			return false;
		}
		// object must be Parameter at this point
		DescriptiveParameter o = (DescriptiveParameter) obj;
		return this.getLocator().equals(o.getLocator());
	}

	@Override
	public int hashCode()
	{
		// The hash uses only the id while equals compares full locators. Equal locators end in the
		// same id, so the two stay consistent.
		return id.hashCode();
	}

}
