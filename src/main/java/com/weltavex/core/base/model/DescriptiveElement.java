package com.weltavex.core.base.model;

import com.weltavex.core.xmlio.DomHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public abstract class DescriptiveElement extends AgentObject {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Insertion order is kept, so XML output and copies list parameters in the order they were
	 * added. A later parameter with an existing id replaces the earlier one but keeps its original
	 * position.
	 */
	protected Map<String, DescriptiveParameter>	parameterMap	
		= Collections.synchronizedMap(new LinkedHashMap<String, DescriptiveParameter>());
	
	protected String type;

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void addParameter(DescriptiveParameter p) {
		parameterMap.put(p.getId(), p);
		// Adding through this method re-points the parameter's parent to this element, even if it
		// belonged to another one.
		p.setParent(this);
	}

	public DescriptiveParameter getParameterBy(String key) {
		return parameterMap.get(key);
	}

	public Set<String> getParameterKeySet() {
		// Iterating a synchronized map requires holding the map's own lock. The returned copy lets
		// callers iterate without holding it.
		synchronized (parameterMap) {
			return new LinkedHashSet<String>(parameterMap.keySet());
		}
	}

	public List<DescriptiveParameter> getParameterAsList() {
		synchronized (parameterMap) {
			return new ArrayList<DescriptiveParameter>(parameterMap.values());
		}
	}

	public boolean hasParameter(String id) {
		return parameterMap.containsKey(id);
	}


	//Abstract Behavior
	public abstract ScriptElement getParent();

	public abstract void setParent(ScriptElement parent);

	@Override
	public abstract Element toDom();


	//Common Functionality for Clients
	protected Element toDom(String objectName) {

		Element e = DocumentFactory.getInstance().createElement(objectName);
		e.addAttribute("Id", this.getId());
		e.addAttribute("Name", this.name);
		e.addAttribute("Type", this.type);

		Collection<DescriptiveParameter> coll = getParameterAsList();
		List<Element> list = new ArrayList<Element>();
		for (DescriptiveParameter f : coll) {
			list.add(f.toDom());
		}
		DomHelper.addTo(e, list);

		return e;
	}

	protected void fromDom(Element element, DescriptiveElement parent) {
		// The parent argument is set on each parameter, so subclasses pass themselves. The map is
		// written directly rather than through addParameter, and a repeated id replaces the
		// earlier entry.
		this.setId(element.attributeValue("Id"));
		this.setName(element.attributeValue("Name"));
		this.setType(element.attributeValue("Type"));
		
		List<Element> parameters = element.elements("Parameter");
		for (Element param : parameters) {
			DescriptiveParameter p = new DescriptiveParameter(param);
			p.setParent(parent);
			parameterMap.put(p.getId(), p);
		}
	}

	@Override
	public void deepCopy(IAgentObject copy)
	{
		super.deepCopy(copy);
		// Parameters are copied and then added through addParameter, which points each copy's
		// parent at the target rather than at this element.
		DescriptiveElement target = (DescriptiveElement)copy;
		
		//Set cloned Values
		target.setType(this.type);

		// Clone Parameter Objects
		for (DescriptiveParameter p : getParameterAsList()) {
			target.addParameter(p.getCopy());
		}
	}

	public void removeParameterBy(String key) {
		parameterMap.remove(key);
	}

}
