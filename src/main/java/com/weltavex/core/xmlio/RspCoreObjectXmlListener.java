/*
 * Turns parsed XML elements into model objects. notify requires Id and Type attributes, drops
 * kinds switched off by the import flags, builds a Resource, Order, Script, Workflow or
 * WorkCalendar from the element and adds it to that kind's set. buildListenerMap registers this
 * one instance under all five tag names. With a flush listener set, accepted elements are counted
 * and the listener receives this instance when the count reaches flushSize, and from finish if
 * anything was counted. clear empties the sets and resets the count.
 */
package com.weltavex.core.xmlio;

import static com.weltavex.core.xmlio.TagNames.ID;
import static com.weltavex.core.xmlio.TagNames.ORDER;
import static com.weltavex.core.xmlio.TagNames.RESOURCE;
import static com.weltavex.core.xmlio.TagNames.SCRIPT;
import static com.weltavex.core.xmlio.TagNames.TYPE;
import static com.weltavex.core.xmlio.TagNames.TYPE_TEMPLATE;
import static com.weltavex.core.xmlio.TagNames.WORKFLOW;
import static com.weltavex.core.xmlio.TagNames.WORK_CALENDAR;

import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.i18n.RSPMessages;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class RspCoreObjectXmlListener implements RSPElementListener {

	private static final Logger logger = Logger
			.getLogger(RspCoreObjectXmlListener.class);

	/**
	 * Integer.MAX_VALUE means flushing is off: notify then skips counting, so size stays zero.
	 */
	protected int flushSize = Integer.MAX_VALUE;
	protected int size = 0;

	protected FlushListener flushListener;

	protected boolean importTemplates = true;

	protected boolean importResources = true;

	protected boolean importOrders = true;

	protected boolean importWorkflows = true;

	protected boolean importScripts = true;

	protected boolean importWorkCalendars = true;

	protected Set<Resource> resourceList = new HashSet<Resource>();
	protected Set<Order> orderList = new HashSet<Order>();
	protected Set<Workflow> workflowList = new HashSet<Workflow>();
	protected Set<Script> scriptList = new HashSet<Script>();
	protected Set<WorkCalendar> workCalendarList = new HashSet<WorkCalendar>();

	/**
	 * maxSize is stored only together with a non-null listener, and a null listener always turns
	 * flushing off. A listener passed with Integer.MAX_VALUE is stored but counting stays off, so
	 * finish never flushes. A maxSize of 0 or less makes every accepted element trigger a flush.
	 */
	public void setFlushListener(int maxSize, FlushListener listener) {
		if (maxSize != Integer.MAX_VALUE && listener == null)
			throw RSPMessages
					.newRspMsgEx("FlushListener may not be null if flushSize is not Integer.MAX_VALUE");
		if (listener == null) {
			flushListener = null;
			flushSize = Integer.MAX_VALUE;
		} else {
			flushSize = maxSize;
			flushListener = listener;
		}
	}

	/**
	 * Specifies whether the listener should honor templates. Default is true.
	 */
	public void setImportTemplates(boolean flag) {
		importTemplates = flag;

	}

	public void setImportResources(boolean flag) {
		importResources = flag;
	}

	public void setImportOrders(boolean flag) {
		importOrders = flag;

	}

	public void setImportWorkflows(boolean flag) {
		importWorkflows = flag;

	}

	public void setImportScripts(boolean flag) {
		importScripts = flag;

	}

	public void setImportWorkCalendars(boolean flag) {
		importWorkCalendars = flag;
	}

	/**
	 * Returns all the imported resources (or templates, if selected in opts)
	 */
	public Set<Resource> getResourceList() {
		// Returns the live set, not a copy, so clear() empties the same set the caller holds.
		return resourceList;
	}

	/**
	 * Returns all the imported orders (or templates, if selected in opts)
	 */
	public Set<Order> getOrderList() {
		return orderList;
	}

	/**
	 * Returns all the imported workflows
	 */
	public Set<Workflow> getWorkflowList() {
		return workflowList;
	}

	/**
	 * Returns all the imported scripts
	 */
	public Set<Script> getScriptList() {
		return scriptList;
	}

	/**
	 * Returns all the imported work calendars
	 */
	public Set<WorkCalendar> getWorkCalendarList() {
		return workCalendarList;
	}

	/**
	 * Clears all imported objects and resets the flush counter.
	 */
	public void clear() {
		resourceList.clear();
		orderList.clear();
		workflowList.clear();
		scriptList.clear();
		workCalendarList.clear();
		size = 0;
	}

	@Override
	public void notify(Element element) {
		String typeName = element.getName();
		// Both attributes are required on every element, even one whose kind is later skipped by a
		// flag or is not recognised at all.
		String attrId = element.attributeValue(ID);
		if (attrId == null || attrId.isEmpty())
			throw RSPMessages.newRspMsgEx("XML element " + typeName
					+ " has no Id");
		String attrType = element.attributeValue(TYPE);
		if (attrType == null || attrType.isEmpty())
			throw RSPMessages.newRspMsgEx("XML element " + typeName
					+ " has no type. Id: " + attrId);
		if (RESOURCE.equals(typeName)) {
			// Type "Template" is governed by importTemplates instead of importResources, so with
			// only importResources off, resource templates are still collected.
			if (attrType.equals(TYPE_TEMPLATE)) {
				if (!importTemplates) {
					return;
				}
			} else {// assume it is a resource
				if (!importResources) {
					return;
				}
			}
			Resource object = new Resource(element);
			resourceList.add(object);
		} else if (ORDER.equals(typeName)) {
			if (attrType.equals(TYPE_TEMPLATE)) {
				if (!importTemplates) {
					return;
				}
			} else {// assume it is a real order
				if (!importOrders) {
					return;
				}
			}
			Order object = new Order(element);
			orderList.add(object);
		} else if (SCRIPT.equals(typeName)) {
			if (!importScripts) {
				return;
			}
			Script object = new Script(element);
			scriptList.add(object);
		} else if (WORKFLOW.equals(typeName)) {
			if (!importWorkflows) {
				return;
			}
			Workflow object = new Workflow(element);
			workflowList.add(object);
		} else if (WORK_CALENDAR.equals(typeName)) {
			if (!importWorkCalendars) {
				return;
			}
			WorkCalendar object = new WorkCalendar(element);
			workCalendarList.add(object);
		} else {
			// Unknown tag names are logged and dropped without counting toward a flush.
			logger.error("Unexpected element: " + element);
			return;
		}

		// Elements skipped by a flag returned earlier and are not counted, but an element the set
		// already holds still is. Example: with flushSize 3, the third accepted element calls
		// flush. Since size is not reset here, every later element flushes again unless the flush
		// listener calls clear().
		if (flushSize != Integer.MAX_VALUE) {
			size++;
			if (size >= flushSize) {
				// flush!!
				flushListener.flush(this);
			}
		}

	}

	@Override
	public void finish() {
		if (flushListener != null) {
			if (size > 0)
				flushListener.flush(this);
		}

	}

	/**
	 * The keys are exactly the tag names notify handles, so an element routed through this map
	 * never reaches the unexpected-element branch.
	 */
	public Map<String, RSPElementListener> buildListenerMap() {
		Map<String, RSPElementListener> map = new HashMap<String, RSPElementListener>();
		map.put(RESOURCE, this);
		map.put(ORDER, this);
		map.put(SCRIPT, this);
		map.put(WORKFLOW, this);
		map.put(WORK_CALENDAR, this);
		return map;
	}

}
