package com.weltavex.core.base.model;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.persistence.InfrastructureException;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.i18n.RSPMessages;
import com.weltavex.core.xmlio.DomHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * 代表需要在资源上执行任务的工作流。
 *
 *
 */
public class Workflow extends WorkflowElement implements ICoreObject {
	private static final long serialVersionUID = 1L;

	/** “日期”属性 */
	private long date;

	/** 这个字段包含工作流XML配置中为这个工作流指定的时间排序。 */
	private String timeOrdering;

	/** 元素列表 */
	protected List<WorkflowElement> elements = Collections.synchronizedList(new ArrayList<WorkflowElement>());

	// 锁，在修改操作时获取
	private final Lock lock = new ReentrantLock(true);

	/**
	 * Returns a fair ReentrantLock created per instance, so each copy made by getCopy has its own
	 * lock.
	 */
	@Override
	public Lock getLock() {
		return lock;
	}

	/**
	 * 内部构造函数。
	 */
	private Workflow() {
		super();
	}

	/**
	 * Constructor
	 *
	 * @param id   ID
	 * @param name 名称
	 * @param type 类型
	 */
	public Workflow(String id, String name, String type) {
		super();
		setId(id);
		setName(name);
		setType(type);
		// Only this public constructor stamps the current time; the private one leaves date at
		// zero for getCopy to set.
		this.date = System.currentTimeMillis();
	}

	@Override
	public Workflow getCopy() {
		Workflow copy = new Workflow();
		super.deepCopy(copy);
		copy.setDate(date);
		copy.setTimeOrdering(timeOrdering);
		copy.setProcessingState(processingState);

		for (String key : policyMap.keySet()) {
			copy.addPolicy(key, policyMap.get(key));
		}

		// Copies children from a snapshot of the list and adds them through addElement, so each
		// copied child gets the copy as its parent.
		for (WorkflowElement element : getElements()) {
			copy.addElement(element.getCopy());
		}
		return copy;
	}

	/**
	 * 获取时间排序
	 *
	 * @return the timeOrdering
	 */
	public String getTimeOrdering() {
		return timeOrdering;
	}

	/**
	 * 设置时间排序。
	 */
	public void setTimeOrdering(String timeOrdering) {
		this.timeOrdering = timeOrdering;
	}

	/**
	 * 设置日期字段。
	 *
	 * @param date 日期
	 */
	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * 返回日期字段。
	 */
	public long getDate() {
		return date;
	}

	/**
	 * 处理更新，收集子元素的幅度、起点和终点的最小值和最大值。
	 *
	 * @param workflowObject 已更新的子元素
	 */
	public void update(WorkflowElement workflowObject) {
		long newStart = workflowObject.getStart();
		long newEnd = workflowObject.getEnd();

		// currentMax is taken before start moves, so the old end is kept. A negative start counts
		// as unset and is replaced by the child's start. Example: start 100 and duration 50, with
		// a child from 80 to 200, give start 80 and duration 120.
		long currentMax = this.start + this.duration;
		this.start = (this.start < 0) ? newStart : Math.min(this.start, newStart);
		long newMax = Math.max(currentMax, newEnd);
		// A merged end of zero is treated as unbounded and sets duration to Long.MAX_VALUE.
		if( newMax == 0){
			//无限的
			this.duration = Long.MAX_VALUE;
		}else{
			duration = newMax - this.start;
		}

		// 游历更多上层工作流
		if (this.parent != null) {
			parent.update(this);
		}
		// Store failures are logged and not rethrown, so the in-memory times stay updated even
		// when storing fails.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {// 仅在启用持久性时
			try {
				RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().storeNewTime(this);
			}
			catch (InfrastructureException e) {
				logger.error("Could not update the time from Workflow(" + getId() + ")");
				logger.error(e, e);
			}
		}
	}

	/**
	 * 更新工作流的开始、结束和持续时间通过查询属于此工作流的所有任务的相同值
	 */
	public void refresh() {
		// 刷新
		if (this.parent != null) {
			// A nested workflow defers to its parent, so only the root recalculates. refreshStart
			// must run before refreshEnd because the duration is measured from start.
			parent.refresh();
		} else {
			// 没有父工作流时，在此重新计算
			start = refreshStart();
			refreshEnd();
		}

	}

	/**
	 * 刷新工作流的开始
	 *
	 * @return 新的开始
	 */
	public long refreshStart() {
		long tempStart = Long.MAX_VALUE;
		boolean created = false;
		// Unless this workflow is itself in CREATED state, tasks whose state compares at or below
		// CREATED are left out. Nested workflows are refreshed recursively, which also resets
		// their own start. With no counted element, start stays Long.MAX_VALUE.
		if (state == PlanningState.CREATED) {
			created = true;
		}

		synchronized (elements) {
			for (ParameterizedElement element : elements) {
				if (element instanceof Task) {
					PlanningState t = ((Task)element).getState();
					// 跳过未计算状态下的任务 或未计划开始为零
					if (!created && t.compareTo(PlanningState.CREATED) <= 0) {
						continue;
					}
					tempStart = Math.min(tempStart, ((Task)element).getStart());
				} else if (element instanceof Workflow) {
					tempStart = Math.min(tempStart, ((Workflow)element).refreshStart());
				}
			}
		}
		start = tempStart;

		return start;
	}

	/**
	 * 刷新工作流的结束
	 *
	 * @return 新的结束
	 */
	public long refreshEnd() {
		// Mirrors refreshStart using the maximum end: tasks [100, 150] and [120, 300] with a start
		// of 100 give end 300 and duration 200. With no counted element the end stays 0, which
		// sets duration to Long.MAX_VALUE.
		long tempEnd = 0;
		boolean created = false;

		if (state == PlanningState.CREATED) {
			created = true;
		}

		synchronized (elements) {
			for (ParameterizedElement element : elements) {
				if (element instanceof Task) {
					PlanningState t = ((Task)element).getState();
					// 跳过未计算状态下的任务
					if (!created && t.compareTo(PlanningState.CREATED) <= 0) {
						continue;
					}
					tempEnd = Math.max(tempEnd, ((Task)element).getEnd());
				} else if (element instanceof Workflow) {
					tempEnd = Math.max(tempEnd, ((Workflow)element).refreshEnd());
				}
			}
		}

		if (logger.isDebugEnabled()) {
			logger.info("end of " + this.getId() + " named " + this.getName() + " is " + tempEnd);
		}

		if(tempEnd == 0){
			//无限的
			duration = Long.MAX_VALUE;
		}else{
			duration = tempEnd - start;
		}


		return tempEnd;
	}

	/**
	 * 添加新的元素，并将当前工作流设为其父元素
	 *
	 * @param e the element
	 */
	public void addElement(WorkflowElement e) {
		elements.add(e);
		// The parent link is what update propagation and the child's locator build on.
		e.setParent(this);
	}

	/**
	 * 从元素列表删除元素。
	 *
	 * @param e 要删除的元素
	 */
	public void removeElement(WorkflowElement e) {
		// For tasks and workflows, equals compares locators, so the first element with the same
		// locator is removed.
		elements.remove(e);
	}

	/**
	 * 返回工作流的元素列表 (引用副本).
	 *
	 * @return the List of Elements
	 */
	public List<WorkflowElement> getElements() {
		List<WorkflowElement> toReturn;

		synchronized (elements) {
			// Copies under the list's monitor, as Collections.synchronizedList requires for
			// iteration; callers can then iterate the copy without locking.
			toReturn = new ArrayList<WorkflowElement>(elements);
		}
		return toReturn;
	}

	/**
	 * 只用于配置的工具。
	 *
	 * @return elements 只用于配置的工具。它不应该被给出的方法替换getelements。
	 */
	public List<WorkflowElement> getOriginalElementList() {
		// Returns the live list, so code iterating it has to synchronize on it as this class does.
		return this.elements;
	}

	/**
	 * 返回工作流所有任务的列表(任务可以属于子工作流)(引用副本)。
	 *
	 * @return the List of Tasks
	 */
	public List<Task> getElementsFlatList() {
		// Tasks come depth first in element order, with a nested workflow's tasks at that
		// workflow's position.
		List<Task> list = searchElements(this);
		return new ArrayList<Task>(list);
	}

	/**
	 * 元素的Setter。 最好使用addElement()设置正确的父节点。
	 *
	 * @param list 元素列表
	 */
	public void setElements(List<WorkflowElement> list) {
		// Wraps the given list without setting parents on its elements.
		this.elements = Collections.synchronizedList(list);
	}

	/**
	 * 递归搜索元素列表，包括子工作流的元素。
	 *
	 * @param flow 工作流
	 * @return 返回元素
	 */
	private List<Task> searchElements(Workflow flow) {
		Iterator<?> it = flow.getElements().iterator();
		List<Task> myList = new ArrayList<Task>();
		while (it.hasNext()) {
			IAgentObject element = (IAgentObject)it.next();
			if (element instanceof Task) {
				myList.add((Task)element);
			} else if (element instanceof Workflow) {
				myList.addAll(searchElements((Workflow)element));
			}
		}
		return myList;
	}

	/**
	 * Constructor.(内部)
	 *
	 * @param e the element
	 */
	public Workflow(Element e) {
		super.fromDom(e, this);

		try {
			timeOrdering = e.attributeValue("TimeOrdering");
			Element parent = e.getParent();
			// TimeOrdering and Date may be absent only when the enclosing XML element is a
			// Workflow, that is, for nested workflows.
			if (null == timeOrdering || timeOrdering.isEmpty()) {
				// 总是需要日期和时间排序，除非父元素是工作流。
				if (!parent.getName().equals("Workflow")) {
					throw RSPMessages.newRspMsgEx("Attribute TimeOrdering missing or not set on " + getLocator().toString());
				}
			}

			String dateStr = e.attributeValue("Date");
			if (null == dateStr || dateStr.isEmpty()) {
				if (!parent.getName().equals("Workflow")) {
					throw RSPMessages.newRspMsgEx("Attribute Date missing or not set on " + getLocator().toString());
				}
			} else {
				date = ISO8601FormatFactory.getInstance().getXmlDateFormat().parse(dateStr);
			}

			// 读取子元素
			for (Iterator<?> it = e.elements().iterator(); it.hasNext();) {
				Element child = (Element)it.next();
				final String elementName = child.getName();
				final WorkflowElement workflowElement;

				// Only Workflow and Task children become elements; other children such as Policy
				// are skipped here and the Policy ones are read in the next loop.
				if (elementName.equals("Workflow")) {
					workflowElement = new Workflow(child);
				} else if (elementName.equals("Task")) {
					workflowElement = new Task(child);
				} else {
					continue;
				}

				// Added to the list directly rather than through addElement, with the parent set
				// by hand.
				workflowElement.setParent(this);
				elements.add(workflowElement);
			}

			//阅读政策
			for (Iterator<?> it = e.elements("Policy").iterator(); it.hasNext();) {
				Element element = (Element)it.next();
				String policyType = element.attributeValue("Type");
				String policy = element.attributeValue("Policy");

				addPolicy(policyType, policy);
			}

			// 仅当没有父元素或父元素是工作流时刷新
			if (parent == null || parent.getName().equals("Workflow")) {
				refresh();
			}
		} catch (Exception exception) {
			// Any failure, including the message exceptions above, is wrapped in an RSPException
			// that carries the element's XML.
			throw new RSPException("Error in XML Element:\n $element",
				"rsp.xml.elementError", "element", e.asXML(), exception);
		}
	}

	@Override
	public Element toDom() {
		Element e = super.toDom("Workflow");
		e.addAttribute("TimeOrdering", timeOrdering);
		// Written with the same XML date format that the Element constructor parses.
		e.addAttribute("Date", ISO8601FormatFactory.getInstance().getXmlDateFormat().format(this.date));

		List<Element> policies = new ArrayList<Element>();

		for (String key : policyMap.keySet()) {
			String value = policyMap.get(key);

			Element policyElem = DocumentFactory.getInstance().createElement("Policy");
			policyElem.addAttribute("Type", key);
			policyElem.addAttribute("Policy", value);

			policies.add(policyElem);
		}

		// Policy elements are added before the child elements.
		DomHelper.addTo(e, policies);

		if (elements.size() > 0) {
			List<Element> children = new ArrayList<Element>();
			// Children are serialized while holding the list's monitor, so synchronized list
			// operations wait until the loop ends.
			synchronized (this.elements) {
				for (WorkflowElement child : elements) {
					children.add(child.toDom());
				}
			}
			DomHelper.addTo(e, children);
		}
		return e;
	}

	@Override
	public IAgentObject getChildObject(Locator locator, ListIterator<String> iter) {
		// Reads the next segment: Objectives, Elements followed by a child id, or Parameter
		// followed by a parameter name; anything else raises an invalid locator exception. An
		// unknown child id raises that exception only when more segments follow; as the last
		// segment it yields null.
		String next = iter.next();
		IAgentObject nextObject = null;
		if (next.toString().equals("Objectives")) {
			if (iter.hasNext()) {
				nextObject = getObjectives().getChildObject(locator, iter);
			} else {
				nextObject = getObjectives();
			}
		} else if (next.toString().equals("Elements")) {
			next = iter.next();
			if (iter.hasNext()) {
				WorkflowElement element = getElementBy(next);
				if (element == null) {
					throw FeatherliteAgent.newInvalidLocatorException(locator);
				}
				nextObject = element.getChildObject(locator, iter);
			} else {
				nextObject = getElementBy(next);
			}
		} else if (next.toString().equals("Parameter")) {
			next = iter.next();
			nextObject = getParameterBy(next);
		} else
			throw FeatherliteAgent.newInvalidLocatorException(locator);
		return nextObject;
	}

	@Override
	public Locator getLocator() {
		Locator result;
		// A root workflow starts the path with Workflow, and a nested one continues its parent's
		// path with Elements, e.g. Workflow, W1, Elements, W2.
		if (parent != null) {
			result = parent.getLocator();
			result.append("Elements");
		} else {
			result = new Locator();
			result.append("Workflow");
		}
		result.append(this.getId());
		return result;
	}

	/**
	 * 得到子元素
	 *
	 * @param elementId 元素ID
	 * @return 具有该ID的子元素，不存在时为null
	 */
	public WorkflowElement getElementBy(String elementId) {
		// Linear scan under the list's monitor; the first element with a matching id is returned.
		synchronized (elements) {
			for (Iterator<WorkflowElement> iter = elements.iterator(); iter.hasNext();) {
				WorkflowElement e = iter.next();

				if (e.getId().equals(elementId)) {
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return this.getLocator().toString();
	}

	@Override
	public boolean equals(Object object) {
		// Equality follows the locator, as in Task.
		if (this == object) {
			return true;
		} else if (object instanceof Workflow) {
			Workflow that = (Workflow)object;

			return this.getLocator().equals(that.getLocator());
		}
		return false;
	}
}
