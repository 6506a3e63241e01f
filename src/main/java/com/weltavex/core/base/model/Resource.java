/*
 * Models a resource that holds three parameter blocks (bounds, graphics data, management data), a
 * policy map inherited from PolicyContainer, an insertion-ordered map of state variables and a map
 * of activities. The block setters and the add methods make this resource the parent of what they
 * store, so children can find their way back to it. Activities are created from tasks, and the
 * remove and update methods later look them up by the task's locator string. Resources can be
 * deep-copied, written to a dom4j element, rebuilt from one, and resolved along a locator path
 * through getChildObject.
 */
package com.weltavex.core.base.model;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.helper.ClassLoadingHelper;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.i18n.RSPMessages;
import com.weltavex.core.xmlio.DomHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class Resource extends PolicyContainer implements ICoreObject {

	private static final long serialVersionUID = 1L;

	protected Bounds bounds = new Bounds("bounds", "Bounds", "Bounds");
	protected GraphicsData graphicsData = new GraphicsData("graphics",
			"Graphics Data", "GraphicsData");
	protected ManagementData managementData = new ManagementData("mgmtData",
			"Management Data", "ManagementData");

	protected Map<String, StateVariable<?>> stateVariableMap = 
		new LinkedHashMap<String, StateVariable<?>>();
	/**
	 * Keyed by Activity.getKey(); being a HashMap, the activity query results come back in no
	 * fixed order.
	 */
	protected Map<String, Activity> activityMap = new HashMap<String, Activity>();
	protected Resource parent;
	/**
	 * A fair lock hands itself to the longest-waiting thread; no method here acquires it, so
	 * callers must take it through getLock.
	 */
	private final Lock lock = new ReentrantLock(true); // fair lock
	@Override
	public Lock getLock() {
		return this.lock;
	}

	/**
	 * Used only by getCopy; it links the default parameter blocks to this resource and leaves the
	 * identity fields for the copy step to fill.
	 */
	private Resource() {
		managementData.setParent(this);
		bounds.setParent(this);
		graphicsData.setParent(this);
	}

	public Resource(String id, String name, String type) {
		this.setId(id);
		this.setName(name);
		this.setType(type);
		managementData.setParent(this);
		bounds.setParent(this);
		graphicsData.setParent(this);
	}

	/**
	 * The field is assigned before setParent runs, so a null argument stores null and then throws
	 * NullPointerException.
	 */
	public void setBounds(Bounds bounds) {
		this.bounds = bounds;
		bounds.setParent(this);
	}

	public Bounds getBounds() {
		return this.bounds;
	}

	public void setGraphicsData(GraphicsData graphicsData) {
		this.graphicsData = graphicsData;
		graphicsData.setParent(this);
	}

	public GraphicsData getGraphicsData() {
		return this.graphicsData;
	}

	public void setManagementData(ManagementData mgmtData) {
		this.managementData = mgmtData;
		managementData.setParent(this);
	}

	public ManagementData getManagementData() {
		return this.managementData;
	}

	/**
	 * A second variable with the same id replaces the first but keeps the first one's position in
	 * the ordered map.
	 */
	public void addStateVariable(StateVariable<?> stateVariable) {
		stateVariable.setParent(this);
		stateVariableMap.put(stateVariable.getId(), stateVariable);
	}

	/**
	 * Removes by id only, and the removed variable still points to this resource as its parent.
	 */
	public void removeStateVariable(StateVariable<?> stateVariable) {
		stateVariableMap.remove(stateVariable.getId());
	}

	public void removeStateVariableBy(String stateVariableId) {
		stateVariableMap.remove(stateVariableId);
	}

	public StateVariable<?> getStateVariableBy(String stateVariableId) {
		return stateVariableMap.get(stateVariableId);
	}

	/**
	 * Returns the live map, so entries put in directly skip the setParent call that
	 * addStateVariable makes.
	 */
	public Map<String, StateVariable<?>> getStateVariableMap() {
		return stateVariableMap;
	}

	/**
	 * The new map is stored as given; its activities are not re-parented, and later changes by
	 * either holder are shared.
	 */
	public void setActivityMap(Map<String, Activity> activityMap) {
		this.activityMap = activityMap;
	}

	public Map<String, Activity> getActivityMap() {
		return activityMap;
	}

	public void addActivity(Activity activity) {
		activity.setParent(this);
		activityMap.put(activity.getKey(), activity);
	}

	public void removeActivity(Activity activity) {
		String key = activity.getKey();
		activityMap.remove(key);
	}

	/**
	 * Uses a half-open interval: for an activity from 10 to 20, time 10 matches and time 20 does
	 * not.
	 */
	public List<Activity> getActivitiesAt(long p_time) {
		List<Activity> activityList = new ArrayList<Activity>();
		for (Activity activity : activityMap.values()) {
			long begin = activity.getStart();
			long end = activity.getEnd();
			if ((begin <= p_time) && (end > p_time)) {
				activityList.add(activity);
			}
		}
		return activityList;
	}

	/**
	 * Closed interval with three cases: the activity begins inside, ends inside, or spans the
	 * whole query. For the query 10 to 20, an activity 0 to 10 matches through the second branch
	 * and 5 to 25 through the third, so touching the edge counts here, unlike getActivitiesAt.
	 */
	public List<Activity> getActivitiesInInterval(long p_begin, long p_end) {
		List<Activity> activityList = new ArrayList<Activity>();
		for (Activity activity : activityMap.values()) {
			long begin = activity.getStart();
			long end = activity.getEnd();
			if ((begin >= p_begin) && (begin <= p_end)) {
				activityList.add(activity);
			} else if ((end >= p_begin) && (end <= p_end)) {
				activityList.add(activity);
			} else if ((begin <= p_begin) && (end >= p_end)) {
				activityList.add(activity);
			}
		}
		return activityList;
	}

	/**
	 * Links both ways: the activity gets this resource as parent and the task records this
	 * resource; an existing activity with the same key is replaced.
	 */
	public Activity addActivityFor(Task task) {
		Activity newActivity = new Activity(task);
		newActivity.setParent(this);
		activityMap.put(newActivity.getKey(), newActivity);
		task.setResource(this);
		return newActivity;
	}

	/**
	 * Returns the removed activity, or null if none had that key; the task's resource is left
	 * unchanged.
	 */
	public Activity removeActivityFor(Task task) {
		Locator locator = task.getLocator();
		String key = locator.toString();
		return activityMap.remove(key);
	}

	/**
	 * Logs an error and returns null when no activity is found; otherwise it refreshes the stored
	 * activity from the task in place.
	 */
	public Activity updateActivityFor(Task task) {
		Locator locator = task.getLocator();
		String key = locator.toString();
		Activity activity = activityMap.get(key);
		if (activity == null) {
			logger.error("Could not locate activity " + key + " on resource "
							+ getLocator());
			return null;
		}
		activity.update(task);
		return activity;
	}

	@Override
	public boolean equals(Object p_obj) {
		if (this == p_obj) {
			return true;
		}
		if (!(p_obj instanceof Resource)) {
			return false;
		}
		Resource res = (Resource) p_obj;
		// Equality depends only on the id, so two resources with the same id are equal whatever
		// their other contents.
		return getId().equals(res.getId());
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public Resource getCopy() {
		// The copy gets fresh copies of the three blocks, the policy pairs, copied state variables
		// and deep-copied activities; its parent field stays unset.
		Resource resource = new Resource();
		super.deepCopy(resource);
		resource.setBounds(bounds.getCopy());
		resource.setGraphicsData(graphicsData.getCopy());
		resource.setManagementData(managementData.getCopy());
		for (String key : super.policyMap.keySet()) {
			resource.addPolicy(key, super.policyMap.get(key));
		}
		// Copies are put straight into the map under the source keys instead of through
		// addStateVariable, so the original ordering and keys are kept.
		Map<String, StateVariable<?>> sv = resource.getStateVariableMap();
		for (String key : this.stateVariableMap.keySet()) {
			StateVariable<?> v = this.stateVariableMap.get(key).getCopy();
			v.setParent(resource);
			sv.put(key, v);
		}
		// addActivity re-parents each copied activity to the new resource and keys it by the
		// copy's getKey.
		for (Activity activity : this.activityMap.values()) {
			resource.addActivity(activity.getDeepCopy());
		}
		return resource;
	}

	// Start: XML Handling Code //
	@Override
	public Element toDom() {
		Element result = super.toDom("Resource");
		List<Element> childElements = new ArrayList<Element>();
		// A block is written only when it exists and has parameters; an omitted block stays at its
		// default when the element is read back.
		if ((bounds != null) && (bounds.parameterMap.size() != 0)) {
			childElements.add(bounds.toDom());
		}
		if ((graphicsData != null) && (graphicsData.parameterMap.size() != 0)) {
			childElements.add(graphicsData.toDom());
		}
		if ((managementData != null)
				&& (managementData.parameterMap.size() != 0)) {
			childElements.add(managementData.toDom());
		}
		// Each policy becomes a Policy element with Type and Policy attributes, the form the
		// Element constructor reads back; activities are not written.
		for (String key : policyMap.keySet()) {
			String val = policyMap.get(key);
			Element policyElement = DocumentFactory.getInstance().createElement("Policy");
			policyElement.addAttribute("Type", key);
			policyElement.addAttribute("Policy", val);
			childElements.add(policyElement);
		}
		for (StateVariable<?> svar : stateVariableMap.values()) {
			logger.debug("add child " + svar.getId());
			Element e = svar.toDom();
			logger.debug(e.asXML());
			childElements.add(e);
		}
		DomHelper.addTo(result, childElements);
		return result;
	}

	public Resource(Element elemRsc) {
		super.fromDom(elemRsc, this);
		// Fresh maps are assigned after super.fromDom, so policies, state variables and activities
		// come only from the child elements read below.
		policyMap = new HashMap<String, String>();
		stateVariableMap = new LinkedHashMap<String, StateVariable<?>>();
		activityMap = new HashMap<String, Activity>();

		try {
			Element boundsElem = elemRsc.element("Bounds");
			if (boundsElem != null) {
				bounds = new Bounds(boundsElem);
			}
			Element graphicsElem = elemRsc.element("GraphicsData");
			if (graphicsElem != null) {
				graphicsData = new GraphicsData(graphicsElem);
			}
			Element mgmtElem = elemRsc.element("ManagementData");
			if (mgmtElem != null) {
				managementData = new ManagementData(mgmtElem);
			}
			for (Element e : (List<Element>)elemRsc.elements("Policy")) {
				addPolicy(e.attributeValue("Type"), e.attributeValue("Policy"));
			}
			for (Element e : (List<Element>)elemRsc.elements("StateVariable")) {
				// The Variable attribute names a StateVariable class, which is loaded reflectively
				// through its constructor that takes an Element.
				String className = e.attributeValue("Variable");
				
				// This exception and any other failure in the block is caught below and rethrown
				// wrapped together with the element's XML.
				if (className == null || className.isEmpty()) {
					throw RSPMessages.newRspMsgEx("class definition missing for StateVariable on Resource "+ id);
				}
				
				Class<?>[] paramTypes = new Class<?>[] { Element.class };
				StateVariable<?> attr = ClassLoadingHelper.loadParameterizedDynamicClass(
							StateVariable.class,className, paramTypes, e);
				
				// Keyed by the XML element's Id attribute rather than by the loaded object's
				// getId.
				stateVariableMap.put(e.attributeValue("Id"), attr);
				attr.setParent(this);
			}
			// The blocks may have been replaced by new instances read from XML, so they are linked
			// to this resource again.
			managementData.setParent(this);
			bounds.setParent(this);
			graphicsData.setParent(this);
		} catch (Exception e) {
			throw new RSPException("Error in XML Element:\n $element",
					"rsp.xml.elementError", "element", elemRsc.asXML(), e);
		}
	}

	// End: XML Handling Code //
	@Override
	public ParameterizedElement getParent() {
		return parent;
	}

	@Override
	public void setParent(ParameterizedElement parent) {
		// The cast means a parent that is not a Resource throws ClassCastException.
		this.parent = (Resource) parent;
	}

	@Override
	public IAgentObject getChildObject(Locator locator,
			ListIterator<String> iterator) {
		IAgentObject result = null;
		// Consumes one path segment. For block names, any remaining segments are passed on to that
		// block. For Parameter and StateVariable, the next segment is the id: an unknown id yields
		// null, a missing segment makes iterator.next throw, and later segments are ignored.
		final String key = iterator.next();
		boolean referencedLast = !iterator.hasNext();
		if (key.equals("MgmtData")) {
			if (!referencedLast) {
				result = getManagementData().getChildObject(locator, iterator);
			} else {
				result = getManagementData();
			}
		} else if (key.equals("Bounds")) {
			if (!referencedLast) {
				result = getBounds().getChildObject(locator, iterator);
			} else {
				result = getBounds();
			}
		} else if (key.equals("GraphicsData")) {
			if (!referencedLast) {
				result = getGraphicsData().getChildObject(locator, iterator);
			} else {
				result = getGraphicsData();
			}
		} else if (key.equals("Parameter")) {
			result = getParameterBy(iterator.next());
		} else if (key.equals("StateVariable")) {
			result = getStateVariableBy(iterator.next());
		} else {
			throw FeatherliteAgent.newInvalidLocatorException(locator);
		}
		return result;
	}

	@Override
	public Locator getLocator() {
		// The locator is "Resource" followed by the id, with no parent segments in front.
		Locator locator = new Locator();
		locator.append("Resource");
		locator.append(getId());
		return locator;
	}

}
