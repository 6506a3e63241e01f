/*
 * Base class for nodes of a script tree. It holds the objectives, a map from policy type to policy
 * name, and the parent script. It writes policies and non-empty objectives to dom4j, reads them
 * back in fromDom, resolves policy names through the container helper's policy handler, and
 * supports deep copies and walking up to the top script.
 */
package com.weltavex.core.base.model;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.policy.Policy;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.xmlio.DomHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public abstract class ScriptElement extends DescriptiveElement implements IPolicyContainer
{
	private static final long serialVersionUID = 1L;
	protected DescriptiveObjectives descriptiveObjectives = new DescriptiveObjectives("objectives", "Objectives","Objectives");
	protected Script parent;
	protected Map<String, String> policyMap = new HashMap<String, String>();

	public int getSortIndex() {
		// Returns 0 without a parent and -1 if the element is not in its parent's list; indexOf
		// uses equals, so the first equal element decides.
		if (parent == null)
		{
			return 0;
		}
		return parent.elements.indexOf(this);
	}

	// the sort index follows the position in the parent's element list
	public void setSortIndex(int index) {
		return;
	}
	
	public DescriptiveObjectives getDescriptiveObjectives() {
		return this.descriptiveObjectives;
	}

	public void setDescriptiveObjectives(DescriptiveObjectives descriptiveObjectives) {
		this.descriptiveObjectives = descriptiveObjectives;
		// The new objectives are re-parented to this element.
		descriptiveObjectives.setParent(this);
	}

	@Override
	public abstract Element toDom();
	
	@Override
	protected Element toDom(String elementName) {
		Element result = super.toDom(elementName);

		List<Element> childElements = new ArrayList<Element>();
		for (String key : policyMap.keySet()) {
			String val = policyMap.get(key);
			Element policyElement = DocumentFactory.getInstance().createElement("Policy");
			policyElement.addAttribute("Type", key);
			policyElement.addAttribute("Policy", val);
			childElements.add(policyElement);
		}
		DomHelper.addTo(result, childElements);

		// Empty objectives are left out of the output.
		if (descriptiveObjectives != null
				&& !descriptiveObjectives.parameterMap.isEmpty()) {
			result.add (descriptiveObjectives.toDom());
		}
		return result;
	}

	/**
	 * Performs the initialization of ScriptElements from DOM.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void fromDom(Element elementScriptTask, DescriptiveElement parent) {

		super.fromDom(elementScriptTask, parent);

		Element elem = elementScriptTask.element("Objectives");
		if (elem != null) {
			descriptiveObjectives = new DescriptiveObjectives(elem);
			// The objectives are parented to the parent argument, which callers pass as the
			// element being built; a non-ScriptElement there throws ClassCastException.
			descriptiveObjectives.setParent((ScriptElement) parent);
		}

		for (Element e : (List<Element>)elementScriptTask.elements("Policy")) {
			addPolicy(e.attributeValue("Type"), e.attributeValue("Policy"));
		}		
	}
	@Override
	public Map<String, String> getPolicyMap() {
		return this.policyMap;
	}

	@Override
	public void addPolicy(String type, String policyName) {
		this.policyMap.put(type, policyName);
	}

	@Override
	public void removePolicy(String type) {
		this.policyMap.remove(type);
	}

	@Override
	public Policy getPolicyBy(String type) {
		// A null type returns null; an unmapped type passes a null name to the handler, and a null
		// result becomes a DataModelException carrying the type as its id.
		if(type == null) { return null; }

		String name =  this.policyMap.get(type);		
		Policy pol = RSPContainerHelper.getPolicyHandler(true).getPolicy(name, type);

		if (pol == null) {
			DataModelException ex = new DataModelException(
					"Element $element with id $id not found on $parent with id $parentId .",
					"datamodel.secondaryElementNotFound");	
			ex.addProperty("element", "policy");
			ex.addProperty("id", type);
			ex.addProperty("parent", this.getClass().getSimpleName());
			ex.addProperty("parentId", this.getId());
			throw ex;
		}
		return pol;
	}

	@Override
	public void setPolicyMap(Map<String, String> policyMap) {
		this.policyMap = policyMap;
	}

	@Override
	public ScriptElement getParent() {
		return parent;
	}

	@Override
	public void setParent(ScriptElement parent) {
		// The cast means only a Script or null can be the parent.
		this.parent = (Script) parent;

	}

	public void deepCopy(ScriptElement copy)
	{
		super.deepCopy(copy);
		// The copy points to the original's parent but is not in that parent's list; policies are
		// not copied here, and Script.getCopy adds them itself.
		copy.setParent(getParent());
		copy.setDescriptiveObjectives(descriptiveObjectives.getCopy());
	}

	@Override
	public abstract ScriptElement getCopy();
	
	public abstract IAgentObject getChildObject(Locator locator, ListIterator<String> pathIterator);

	@Override
	public abstract Locator getLocator(); 

	public Script getTopLevelScript() {
		ScriptElement elem = this;
		// Follows parent links to the root; if the root is not a Script, for example an unparented
		// task, the cast throws ClassCastException.
		while (elem.getParent() != null) {
			elem = elem.getParent();
		}
		return (Script) elem;
	}
}
