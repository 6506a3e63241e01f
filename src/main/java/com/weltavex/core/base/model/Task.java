package com.weltavex.core.base.model;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.stateVariable.BooleanChange;
import com.weltavex.core.base.model.stateVariable.FloatChange;
import com.weltavex.core.base.model.stateVariable.IntegerChange;
import com.weltavex.core.base.model.stateVariable.LongChange;
import com.weltavex.core.base.model.stateVariable.Operator;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.model.stateVariable.StringChange;
import com.weltavex.core.control.controller.TaskController;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.i18n.RSPMessages;
import com.weltavex.core.planning.policy.PlacementResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * 用于指定工作流中执行的任务的类。
 *
 */
public class Task extends WorkflowElement {
	private static final long serialVersionUID = 1L;

	/** 任务所使用的当前资源的ID*/
	private String resourceId;

	/** 当前任务的数量*/
	private double quantity;

	/** 对应订单ID*/
	private String orderNetId;

	/** 可选资源 */
	private List<String> alternativeResourceIds = new ArrayList<String>();

	/** 每种资源配置的分配结果*/
	private Map<String,PlacementResult> resourceInfo = new LinkedHashMap<String,PlacementResult>();

	/**该任务的可能影响状态变量的操作*/
	private Set<Operator<?>> operators = Collections.synchronizedSet(new HashSet<Operator<?>>());

	/**
	 * Not serialized, so after deserialization it is null until setController is called again;
	 * getCopy does not carry it over either.
	 */
	private transient TaskController controller;

	/**
	 * 内部
	 */
	private Task() {
		// Used by getCopy, which then fills the fields itself.
		super();
	}

	/**
	 * Constructor
	 * @param id the id
	 * @param name the name
	 * @param type the type
	 */
	public Task(String id, String name, String type) {
		super();
		setId(id);
		setName(name);
		setType(type);
	}

	@Override
	public Task getCopy() {
		// Builds an independent copy: base fields through deepCopy, then the scalar fields, a
		// fresh list of alternative ids and a copy of each operator. resourceInfo and the
		// controller are not carried over.
		Task copy = new Task();
		super.deepCopy(copy);

		copy.setResourceId(resourceId);
		copy.setQuantity(quantity);
		copy.setOrderNetId(orderNetId);

		for (String resourceId : alternativeResourceIds) {
			copy.getAlternativeResourceIds().add(resourceId);
		}

		for (Operator<?> operator : operators) {
			Operator<?> copyOperator = operator.getCopy();
			// Added straight into the set rather than through addOperator, so setCause is not
			// called on the copies here.
			copy.getOperators().add(copyOperator);
		}
		return copy;
	}

	/**
	 * 通过数量分配在当前资源上
	 *
	 * @param quantity 添加数量
	 */
	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getQuantity() {
		return quantity;
	}

	/**
	 * 通过当前资源的标识获取资源
	 *
	 * @return the resource
	 */
	public Resource getResource() {
		// Resolves the id on each call, so the result follows the current content of the resource
		// map; nothing is cached in the task.
		ElementMap resourceMap = RSPContainerHelper.getResourceMap(true);
		return (Resource)resourceMap.getEntryBy(resourceId);
	}

	/**
	 * 使用实际的资源对象设置资源(与通过setvalue设置资源相同)
	 *
	 * @param resource the resource
	 */
	public void setResource(Resource resource) {
		// A null resource leaves the current resourceId unchanged instead of clearing it.
		if (resource != null) {
			resourceId = resource.getId();
		}
	}

	/**
	 * 将该任务分配到由resourceId指定的资源上
	 */
	public void placeOnResource() {
		ElementMap resourceMap = RSPContainerHelper.getResourceMap(true);

		// Does nothing when no resource id is set or the id has no entry in the map; otherwise the
		// resource registers an activity for this task.
		if (resourceId != null) {
			Resource r = (Resource)resourceMap.getEntryBy(resourceId);
			if (r != null) {
				r.addActivityFor(this);
			}
		}
	}

	public void setOrderNetId(String orderNetId) {
		this.orderNetId = orderNetId;
	}

	public String getOrderNetId() {
		return orderNetId;
	}

	public void setController(TaskController controller) {
		this.controller = controller;
	}

	public TaskController getController() {
		return this.controller;
	}

	/**
	 * 对任务的获取操作
	 * @return the operators
	 */
	public Set<Operator<?>> getOperators() {
		return operators;
	}

	/**
	 * @param operators the operators to set
	 */
	public void setOperators(Set<Operator<?>> operators) {
		// Stores the caller's set itself, replacing the synchronized wrapper created by the field
		// initializer.
		this.operators = operators;
	}

	/**
	 * 通过任务添加一个以操作符运算
	 * @param operator the operator
	 */
	public void addOperator(Operator<?> operator) {
		// The cause is set before the operator joins the set, so every operator added here refers
		// back to this task; removeOperator does not reset it.
		operator.setCause(this);
		this.operators.add(operator);
	}

	/**
	 * Removes the operator 移除操作
	 * @param operator the operator
	 */
	public void removeOperator(Operator<?> operator) {
		operators.remove(operator);
	}

	/**
	 * @return 资源列表，
	 */
	public List<Resource> getAlternativeResources() {
		ElementMap resourceMap = RSPContainerHelper.getResourceMap(true);
		List<Resource> resources = new ArrayList<Resource>();
		// Keeps the order of alternativeResourceIds, with one map lookup per id.
		for (String refId : alternativeResourceIds) {
			Resource resource = (Resource)resourceMap.getEntryBy(refId);
			resources.add(resource);
		}
		return resources;
	}

	@Override
	public Element toDom() {
		Element e = super.toDom("Task");
		// 保存引用
		e.addAttribute("Resource", resourceId != null ? resourceId : "");
		e.addAttribute("Quantity", Double.toString(quantity));
		e.addAttribute("orderNetId", this.orderNetId);

		// 保存 alternative resources
		if ((alternativeResourceIds != null) && !alternativeResourceIds.isEmpty()) {
			StringBuilder sb = new StringBuilder();

			// Joins the ids with commas and no spaces, e.g. R1 and R2 become "R1,R2"; for an empty
			// list the attribute is left out entirely.
			for (int i = 0; i < alternativeResourceIds.size(); i++) {
				sb.append(alternativeResourceIds.get(i));
				if (i < (alternativeResourceIds.size() - 1)) {
					sb.append(",");
				}
			}
			e.addAttribute("altResources", sb.toString());
		}

		// 保存操作运算
		if (!operators.isEmpty()) {
			Element operatorsElem = DocumentFactory.getInstance().createElement("Operators");
			e.add(operatorsElem);
			for (Operator<?> operator : operators) {
				operatorsElem.add(operator.toDom());
			}
		}
		return e;
	}

	/**
	 * Konstruktor （内部）
	 * @param e 元素
	 */
	public Task(Element e) {
		// Base attributes are read first so that this.id is available for the error messages
		// below.
		super.fromDom(e, this);

		// 引用资源
		resourceId = e.attributeValue("Resource");
		// Resource and Quantity are required and a missing one raises the exception built by
		// RSPMessages; an empty Resource value is accepted, an empty Quantity is not.
		if (resourceId == null) {
			throw RSPMessages.newRspMsgEx("Attribute Resource missing on " + e.getPath() + ":" + this.id);
		}

		// 获取量
		String quantityStr = e.attributeValue("Quantity");
		if (null == quantityStr || quantityStr.isEmpty()) {
			throw RSPMessages.newRspMsgEx("Attribute Quantity missing on " + e.getPath() + ":" + this.id);
		}

		// Parsed with Double.parseDouble, so a value that is not a number fails with
		// NumberFormatException.
		quantity = Double.parseDouble(quantityStr);

		this.orderNetId = e.attributeValue("orderNetId");

		// 获取备用资源，如果有
		String alternativeResourceIdsStr = e.attributeValue("altResources");

		if ((alternativeResourceIdsStr != null) && !alternativeResourceIdsStr.isEmpty()) {
			// Splits on commas and trims each part, so "R1, R2" yields R1 and R2.
			String[] resources = alternativeResourceIdsStr.split(",");
			for (String resourceNameAlt : resources) {
				alternativeResourceIds.add(resourceNameAlt.trim());
			}
		}

		// 获取操作并创建对象
		Element operatorsElem = e.element("Operators");

		if (operatorsElem != null) {
			// Only children named Operator are read. Their Type attribute picks the operator
			// class, and this task is passed to each constructor; any other Type stops the load
			// with UnsupportedOperationException naming the task and resource.
			for (Iterator<Element> operator = operatorsElem.elements().iterator(); operator.hasNext();) {
				Element operatorElem = operator.next();
				if (operatorElem.getName().equals("Operator")) {
					String type = operatorElem.attributeValue("Type");

					if (type.equals("Float")) {
						FloatChange operatorX = new FloatChange(operatorElem,this);
						operators.add(operatorX);
					} else if (type.equals("Integer")) {
						IntegerChange operatorX = new IntegerChange(operatorElem,this);
						operators.add(operatorX);
					} else if (type.equals("Boolean")) {
						BooleanChange operatorX = new BooleanChange(operatorElem,this);
						operators.add(operatorX);
					} else if (type.equals("String")) {
						StringChange operatorX = new StringChange(operatorElem,this);
						operators.add(operatorX);
					} else if (type.equals("Long")) {
						LongChange operatorX = new LongChange(operatorElem,this);
						operators.add(operatorX);
					} else {
						String msg = "Unknown Operator type: " + type + " on Task " + this.getId() + " for resource " + resourceId;
						throw new UnsupportedOperationException(msg);
					}
				}
			}
		}
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public List<String> getAlternativeResourceIds() {
		return alternativeResourceIds;
	}

	public void setAlternativeResourceIds(List<String> alternativeResourceIds) {
		this.alternativeResourceIds = alternativeResourceIds;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + ":" + getLocator();
	}

	@Override
	public IAgentObject getChildObject(Locator locator, ListIterator<String> iter) {
		// Reads one locator segment. Objectives leads to the objectives or further into them; any
		// other segment is taken as a parameter name, and later segments are not read.
		String next = iter.next();
		boolean more = iter.hasNext();
		IAgentObject result = null;
		if (next.equals("Objectives")) {
			if (more) {
				result = getObjectives().getChildObject(locator, iter);
			}
			else {
				result = getObjectives();
			}
		}
		else {
			result = getParameterBy(next);
		}
		return result;
	}

	@Override
	public Locator getLocator() {
		// Builds on the parent's locator, so a task T1 inside root workflow W1 gets the path
		// Workflow, W1, Elements, T1.
		Locator result = this.parent.getLocator();
		result.append("Elements");
		result.append(this.getId());
		return result;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		} else if (object instanceof Task) {
			Task that = (Task) object;

			// Two tasks are equal when their locators are equal, that is, the same id under the
			// same parent path, even for different instances.
			return this.getLocator().equals(that.getLocator());
		}
		return false;
	}

	/**
	 * 构建操作的映射
	 * 操作映射： StateVariable 到一个操作列表
	 * @return 操作映射
	 */
	public Map<StateVariable<?>,List<Operator<?>>> getOperatorMap() {
		// Groups the operators by the state variable they change, e.g. operators a and b on X and
		// c on Y give {X=[a, b], Y=[c]}. Order inside a list follows the set's iteration order,
		// and keys are matched with StateVariable equals and hashCode.
		Map<StateVariable<?>,List<Operator<?>>> map = new HashMap<StateVariable<?>,List<Operator<?>>>();

		for (Operator<?> op : operators) {
			StateVariable<?> parameterName = op.getStateVariable();
			if (!map.containsKey(parameterName)) {
				List<Operator<?>> opList = new ArrayList<Operator<?>>();
				opList.add(op);
				map.put(parameterName, opList);
			} else {
				List<Operator<?>> opList = map.get(parameterName);
				opList.add(op);
			}
		}
		return map;
	}

	/**
	 * @param resourceInfo the resourceInfo to set
	 */
	public void setResourceInfo(Map<String,PlacementResult> resourceInfo) {
		// Replaces the map instance; the default is a LinkedHashMap, which keeps entries in
		// insertion order.
		this.resourceInfo = resourceInfo;
	}

	/**
	 * @return the resourceInfo
	 */
	public Map<String,PlacementResult> getResourceInfo() {
		return resourceInfo;
	}
}
