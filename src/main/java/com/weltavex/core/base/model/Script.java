/*
 * Models a script as a synchronized, ordered list of script elements (tasks, includes and nested
 * scripts), forming a tree whose nodes point back to their parent script. addElement either
 * rejects or accepts a repeated id, depending on a configuration flag. A nested script's locator
 * is its parent's locator plus "Elements" and its id, and getChildObject walks such paths
 * downward. Scripts are read from and written to dom4j elements and deep-copied element by
 * element.
 */
package com.weltavex.core.base.model;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.xmlio.DomHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.dom4j.Element;

public class Script extends ScriptElement implements ICoreObject {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Iterating a synchronized list still needs a lock on the list itself, which addElement and
	 * getElements take.
	 */
	protected List<ScriptElement> elements = Collections.synchronizedList(new ArrayList<ScriptElement>());
	private String timeOrdering;
	/**
	 * Unlike the fair lock in Resource, this lock is not fair; no method here acquires it.
	 */
	private final Lock lock = new ReentrantLock();
	@Override
	public Lock getLock() {
		return this.lock;
	}	

	/**
	 * Used only by getCopy.
	 */
	private Script() {
		super.descriptiveObjectives.setParent(this);
	}
	
	public Script(String id, String name, String type) {
		super();
		setId(id);
		setName(name);
		setType(type);
		descriptiveObjectives.setParent(this);
	}
	
	public String getTimeOrdering() {
		return timeOrdering;
	}

	public void setTimeOrdering(String timeOrdering) {
		this.timeOrdering = timeOrdering;
	}

	/**
	 * Null is ignored. The duplicate check and the add happen under one lock on the list, so two
	 * threads cannot slip in the same id between them.
	 */
	public void addElement(ScriptElement element) {
		if (element == null) { return; }
		synchronized (elements) {
		for(ScriptElement elem : elements) {
			if(elem.id.equals(element.id)) {
				// When the flag is set, the loop stops and the new element is appended beside the
				// old one with the same id; getElementBy will then find the earlier one.
				if(!RSPConfig.getPropertyBool(this.getClass().getName(), "isOverWriteAgentObject", null)) {
					RSPException ex = new RSPException(
							"The $agentObjectName element map already contains an agentObject with ID $key .",
							"rsp.map.alreadyContains"
							);	
					ex.addProperty("agentObjectName", this.getLocator().toString());
					ex.addProperty("key", element.id);
					throw ex;
				} else {
					break;
				}
			}
		}
		
		element.setParent(this);
		elements.add(element);
		}
	}
	
	/**
	 * Removal goes through equals, which for nested scripts compares locators; the removed element
	 * keeps its parent link.
	 */
	public void removeElement(ScriptElement element) {
		this.elements.remove(element);
	}

	/**
	 * Returns a snapshot, so callers can iterate while other threads add or remove elements.
	 */
	public List<ScriptElement> getElements() {
		synchronized (elements) {
			return new ArrayList<ScriptElement>(elements);
		}
	}
	
	/**
	 * The live list: callers who iterate it must synchronize on it themselves.
	 */
	public List<ScriptElement> getOriginalElementList() {
		return elements;
	}

	public List<DescriptiveTask> getElementsFlatList() {
		return searchElements(this);
	}

	/**
	 * Depth-first and order-preserving; includes are skipped. For example, [T1, S[T2, I], T3]
	 * gives [T1, T2, T3].
	 */
	private List<DescriptiveTask> searchElements(Script script) {
		List<ScriptElement> elements = script.getElements();
		Iterator<ScriptElement> it = elements.iterator();
		List<DescriptiveTask> result = new ArrayList<DescriptiveTask>();
		while (it.hasNext()) {
			IAgentObject element = it.next();
			if (element instanceof DescriptiveTask) {
				result.add((DescriptiveTask) element);
			} else if (element instanceof Script) {
				List<DescriptiveTask> tempList = searchElements((Script) element);
				result.addAll(tempList);	
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) { return true; }

		if (!(o instanceof Script)) { return false;	}

		Script s = (Script) o;
		// Equal scripts need matching locators, and hashCode uses only the id, which is the last
		// part of every locator.
		return this.getLocator().equals(s.getLocator());
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	// Start: XML Handling Code //
	@Override
	public Element toDom() {
		return toDom("Script");
	}

	
	@Override
	protected Element toDom(String elementName) {
		Element result = super.toDom(elementName);
		result.addAttribute("TimeOrdering", timeOrdering);
		
		if (elements.size() > 0){
			List<Element> childElements = new ArrayList<Element>();
			for (DescriptiveElement element : getElements()) {
				childElements.add(element.toDom());
			}
			DomHelper.addTo(result, childElements);

		}				
		return result;
	}

	public Script(Element elemScript) {
		super.fromDom(elemScript, this);
		
		try {
			timeOrdering = elemScript.attributeValue("TimeOrdering");

			// Dispatch is by tag name; other children such as Policy and Objectives are skipped
			// here because fromDom reads them. A repeated id raises the addElement exception,
			// which is wrapped below.
			for (Element e : (List<Element>)elemScript.elements()) {
				String name = e.getName();
				if (name.equals("Script")) {
					Script script = new Script(e);
					script.setParent(this);
					addElement(script);
					
				} else if (name.equals("Task")) {
					DescriptiveTask dTask = new DescriptiveTask(e);
					dTask.setParent(this);
					addElement(dTask);
					
				} else if (name.equals("Include")) {
					DescriptiveInclude dIncl = new DescriptiveInclude(e);
					dIncl.setParent(this);
					addElement(dIncl);
				}
			}

		} catch (Exception e) {
			throw new RSPException("Error in XML Element:\n $element",
					"rsp.xml.elementError", "element", elemScript.asXML(), e);
		}
	}

	// End: XML Handling Code //
	
	@Override
	public Script getCopy() {
		Script script = new Script();
		// ScriptElement.deepCopy gives the copy the original's parent, so the copy reports the
		// same locator as the original.
		super.deepCopy(script);
		script.setTimeOrdering(this.timeOrdering);
		for (String key : super.policyMap.keySet()) {
			script.addPolicy(key, super.policyMap.get(key));
		}
		for (ScriptElement scrElement : this.getElements()) {
			// addElement re-parents each copied child to the new script.
			script.addElement(scrElement.getCopy());
		}
		return script;
	}
	
	private ScriptElement getElementBy(String elementId) {
		// A linear search over a snapshot that returns the first match and skips null entries.
		Iterator<ScriptElement> it = this.getElements().iterator();
		while(it.hasNext()) {
			ScriptElement se = it.next();
			if(se != null && se.getId().equals(elementId)) {
				return se;
			}
		}
		return null;
	}

	@Override
	public IAgentObject getChildObject(Locator locator, ListIterator<String> iterator) {
		String key;
		boolean referencedLast;
		IAgentObject result = null;
		// Accepted paths are Objectives[/...], Elements/id[/...] and Parameter/id.
		key = iterator.next();

		if (key.equals("Objectives")) {
			referencedLast = !iterator.hasNext();
			if (!referencedLast) {
				result = getDescriptiveObjectives().getChildObject(locator, iterator);
			} else {
				result = getDescriptiveObjectives();
			}
		} else if (key.equals("Elements")) {
			key = iterator.next();
			referencedLast = !iterator.hasNext();			
			ScriptElement child = getElementBy(key);
			if (!referencedLast) {
				// A missing child is an error only when more segments follow; as the last segment
				// it yields null.
				if (child == null) {
					throw FeatherliteAgent.newInvalidLocatorException(locator);
				}
				result = child.getChildObject(locator, iterator);
			} else {
				result = child;
			}
		} else if (key.equals("Parameter")) {
			result = getParameterBy(iterator.next());
		} else {
			throw FeatherliteAgent.newInvalidLocatorException(locator);
		}
		return result;
	}
	
	@Override
	public Locator getLocator() {
		// For a top script "main" with child script "sub", the child's locator is
		// Script/main/Elements/sub.
		Locator locator = null;
		if (this.parent != null) {
			locator = parent.getLocator();
			locator.append("Elements");
		} else {
			// top level script
			locator = new Locator();
			locator.append("Script");
		}
		locator.append(this.getId());
		return locator;
	}

}
