/*
 * Snapshot of a Task placed on a Resource. It takes the task's timing, quantity, states, order net
 * id and locator string, together with the task's parameters and its objectives' parameters. The
 * locator string serves as the key: equals compares keys, and hashCode hashes the locator built
 * from the key, so equal keys give equal hashes. update refreshes the changing fields from a Task
 * while id, name, type and key stay as they are.
 */
package com.weltavex.core.base.model;

import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.constants.ProcessingState;
import com.weltavex.core.helper.Locator;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class Activity extends ParameterizedElement {

	private static final long	serialVersionUID	= 1L;

	private String				taskLocator;
	private String				orderNetId;
	private long				start;
	private long				duration;
	private double				quantity;
	private PlanningState		state;
	/**
	 * Set through either setParent overload; the ParameterizedElement one casts, so any
	 * non-Resource fails with ClassCastException.
	 */
	private Resource			parent;
	private ProcessingState		processingState		= ProcessingState.OPEN;

	/**
	 * Normal Constructor, does nothing
	 */
	public Activity() {
		// does nothing
	}

	/**
	 * Creates an Activity from a Task, copying its fields and parameters.
	 */
	public Activity(Task pTask) {
		id = pTask.getId();
		name = pTask.getName();
		orderNetId = pTask.getOrderNetId();
		type = pTask.getType();
		start = pTask.start;
		duration = pTask.duration;
		state = pTask.getState();
		quantity = pTask.getQuantity();
		taskLocator = pTask.getLocator().toString();
		processingState = pTask.getProcessingState();
		for (String key : pTask.getParameterKeySet()) {
			addParameter(pTask.getParameterBy(key).getCopy());
		}
		// add parameters from Task fields
		Objectives objectives = pTask.getObjectives();
		// The objectives' parameters are added after the task's own, into the same parameter set
		// of the activity.
		for (String key : objectives.getParameterKeySet()) {
			addParameter(objectives.getParameterBy(key).getCopy());
		}

	}

	/**
	 * Leaves id, name, type and key untouched, so the activity keeps its identity in maps and
	 * sets; parameters are added again without clearing the old ones first.
	 */
	public void update(Task pTask) {
		start = pTask.start;
		duration = pTask.duration;
		state = pTask.getState();
		quantity = pTask.getQuantity();
		orderNetId = pTask.getOrderNetId();
		processingState = pTask.getProcessingState();
		for (String key : pTask.getParameterKeySet()) {
			addParameter(pTask.getParameterBy(key).getCopy());
		}
		// add parameters from Task fields
		Objectives objectives = pTask.getObjectives();
		for (String key : objectives.getParameterKeySet()) {
			addParameter(objectives.getParameterBy(key).getCopy());
		}

	}

	/**
	 * Example: a start of 100 and a duration of 30 give an end of 130.
	 */
	public long getEnd() {
		return start + duration;
	}

	@Override
	public Element toDom() {
		return null;
	}

	/**
	 * Builds a new Activity, lets the superclass deepCopy fill the inherited parts, then copies
	 * the key and the scalar fields one by one.
	 */
	public Activity getCopy() {
		Activity copy = new Activity();
		super.deepCopy(copy);
		copy.setKey(taskLocator);
		copy.setDuration(duration);
		copy.setOrderNetId(orderNetId);
		copy.setQuantity(quantity);
		copy.setStart(start);
		copy.setState(state);
		copy.setProcessingState(processingState);
		return copy;
	}

	public Activity getDeepCopy() {
		return getCopy();
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return taskLocator;
	}

	/**
	 * @param pKey the key to set
	 */
	public void setKey(String pKey) {
		taskLocator = pKey;
	}

	/**
	 * @return the orderNetId
	 */
	public String getOrderNetId() {
		return orderNetId;
	}

	/**
	 * @param pOrderNetId the orderNetId to set
	 */
	public void setOrderNetId(String pOrderNetId) {
		orderNetId = pOrderNetId;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String pType) {
		type = pType;
	}

	/**
	 * @return the start
	 */
	public long getStart() {
		return start;
	}

	/**
	 * @param pStart the start to set
	 */
	public void setStart(long pStart) {
		start = pStart;
	}

	/**
	 * @return the duration
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * @param pDuration the duration to set
	 */
	public void setDuration(long pDuration) {
		duration = pDuration;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double pQuantity) {
		quantity = pQuantity;
	}

	/**
	 * @return the state
	 */
	public PlanningState getState() {
		return state;
	}

	/**
	 * @param pState the state to set
	 */
	public void setState(PlanningState pState) {
		state = pState;
	}

	@Override
	public Long getOid() {
		return oid;
	}

	@Override
	public void setOid(Long pOid) {
		oid = pOid;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String pId) {
		id = pId;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String pName) {
		name = pName;
	}

	@Override
	public Resource getParent() {
		return parent;
	}

	public void setParent(Resource pParent) {
		parent = pParent;
	}

	@Override
	public Locator getLocator() {
		// the first segment of the task locator is skipped
		String[] split = taskLocator.split("/");
		// Example: the key "x/a/b" splits into x, a and b, giving a locator of a and b. For a key
		// with a leading slash, the empty first segment is the one dropped. A null key makes split
		// throw, and so do toString and hashCode.
		List<String> list = new ArrayList<String>();
		for (int i = 1; i < split.length; i++) {
			list.add(split[i]);
		}
		return new Locator(list);
	}

	@Override
	public String toString() {
		return getLocator().toString();
	}

	public ProcessingState getProcessingState() {
		return processingState;
	}

	public void setProcessingState(ProcessingState pProcessingState) {
		processingState = pProcessingState;
	}

	@Override
	public void setParent(ParameterizedElement pParent) {
		parent = (Resource) pParent;
	}

	@Override
	public int hashCode() {
		return getLocator().hashCode();
	}

	@Override
	public boolean equals(Object pObj) {
		if (this == pObj) {
			return true;
		}

		if (!(pObj instanceof Activity)) {
			return false;
		}

		Activity compareActivity = (Activity) pObj;

		// Two activities are equal when their keys are equal; this throws if this activity's key
		// is null.
		return getKey().equals(compareActivity.getKey());
	}

}
