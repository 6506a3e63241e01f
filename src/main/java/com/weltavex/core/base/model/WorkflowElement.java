package com.weltavex.core.base.model;

import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.constants.ProcessingState;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.policy.Policy;
import com.weltavex.core.base.policy.TimeRelation;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.i18n.RSPMessages;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Abstract class for any kind of workflow elements.<br>
 * <br>
 * It can be attributed with Objectives and planning data like
 * Start, Duration, State<br>
 * <br>
 * Ancestor of Workflow and Task (and other specializations)
 * 
 */
public abstract class WorkflowElement extends PolicyContainer {

	private static final long serialVersionUID = 1L;

	/** The Logger */
	protected static Logger logger = Logger.getLogger(WorkflowElement.class);

	/**
	 * Objectives of this element used by the planning process.
	 */
	protected Objectives objectives = new Objectives("objectives", "Objectives",
			"Objectives");

	/**
	 * The planning state, CREATED after creation in memory.
	 */
	protected PlanningState state = PlanningState.CREATED;
	protected ProcessingState processingState = ProcessingState.OPEN;

	/** The start time in milliseconds. */
	protected long start;

	/** The duration in milliseconds. */
	protected long duration;
	
	protected Workflow parent;	

	/**
	 * Constructor
	 */
	public WorkflowElement() {
		super();
		// The objectives built by the field initializer get this element as parent, so their
		// lookups can reach back to it.
		objectives.setParent(this);
	}
	
	/** 
	 * Sets the value of property state.
	 * 
	 */
	public void setState(PlanningState planningState) {
		state = planningState;
	}
	
	/** 
	 * Returns the position information of this element within its parent.
	 */
	public int getSortIndex() {
		// The position is read from the parent's element list and is not stored. A root element
		// reports 0, and setSortIndex ignores its argument.
		if (parent == null) 
		  return 0;
		else
		  return parent.elements.indexOf(this);
	}
	
	/** 
	 * Dummy method.
	 */
	public void setSortIndex(int sortIndex) {
	}

	/**
	 * Just a copy from this WE to a new instance
	 */
	protected void deepCopy(WorkflowElement we) {
		// Objectives are copied, but the parent is shared by reference, so the copy points at the
		// same Workflow as the original.
		super.deepCopy(we);
		we.setObjectives(objectives.getCopy());
		we.setState(state);
		we.setProcessingState(processingState);
		we.setStart(start);
		we.setDuration(duration);
		we.setParent(parent);
	}

	/**
	 * Default implementation of the getCopy method.
	 * 
	 * @see ParameterizedElement#getCopy()
	 * 
	 * @return a deep copy of this WE
	 */
	@Override
  public abstract WorkflowElement getCopy();

	// --------------------------

	/**
	 * Returns the duration (in milliseconds) of the workflowElement.
	 * 
	 * @return the duration (in milliseconds) of the workflowElement
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * Sets the duration (in milliseconds) of the workflowElement.
	 * 
	 * @param duration
	 *            the duration (in milliseconds) of the workflowElement
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * Return the start time of the workflowElement in milliseconds.
	 * 
	 * @return the start time of the workflowElement in milliseconds
	 */
	public long getStart() {
		return start;
	}

	/**
	 * Sets the start time of the workflowElement in milliseconds.
	 * 
	 * @param start
	 *            the start time of the workflowElement in milliseconds
	 */
	public void setStart(long start) {
		this.start = start;
	}

	/**
	 * Return the end time of the workflowElement in milliseconds.
	 * 
	 * @return the end time of the workflowElement in milliseconds
	 */
	public long getEnd() {
		// End is derived and never stored. For example, start 1000 and duration 500 give an end of
		// 1500.
		return start + duration;
	}

	/**
	 * Returns the planning state of the workflowElement.
	 * 
	 * @return the state of the workflowElement
	 */
  public PlanningState getState() {
		return state;
	}

	/**
	 * Get a parameter identified by its ID. At first looks in the own
	 * parameterMap, then takes parent parameter maps.
	 * 
	 * @param parameterId
	 *            the parameter id to look for the parameter
	 * @return the {@link Parameter} object
	 */
	@Override
  public Parameter<?> getParameterBy(final String parameterId) {
		// The own map wins. Otherwise the search stops at the first ancestor whose hasParameter is
		// true and delegates to it. It returns null when no ancestor has the id.
		if (hasParameter(parameterId)) {
			return parameterMap.get(parameterId);
		}
		// Walk up the parents until one has the parameter
		ParameterizedElement tmpParent = parent;
		while (tmpParent != null && !tmpParent.hasParameter(parameterId))
			tmpParent = tmpParent.getParent();
		if (tmpParent == null)
			return null;
		return tmpParent.getParameterBy(parameterId);
	}

	/**
	 * Get an objective identified by its ID. At first looks in 
	 * the own objectives, then takes parent objectives.
	 * 
	 * @param objectiveId
	 *            the objective id to look for the objective
	 * @return the {@link Parameter} object
	 */
	public Parameter<?> getObjectiveBy(final String objectiveId) {
		// Each ancestor's getObjectiveBy walks further up on its own. A parent that is not a
		// WorkflowElement ends the search with null.
		Parameter<?> objective = getObjectives().getParameterBy(objectiveId);
		if (objective != null)
			return objective;
		// Walk up the parents until one has the objective
		ParameterizedElement tmpParent = parent;
		while (tmpParent != null
				&& tmpParent instanceof WorkflowElement
				&& ((WorkflowElement)tmpParent).getObjectiveBy(objectiveId) == null)
			tmpParent = tmpParent.getParent();
		if (tmpParent == null)
			return null;
		if (tmpParent instanceof WorkflowElement)
			return ((WorkflowElement)tmpParent).getObjectiveBy(objectiveId);
		else
			return null;
	}
	
	/**
	 * Returns the assigned objectives.
	 * 
	 * @return the assigned objectives
	 */
	public Objectives getObjectives() {
		return objectives;
	}

	/**
	 * Sets the assigned objectives.
	 * 
	 * @param objectives
	 *            the assigned objectives
	 */
	public void setObjectives(Objectives objectives) {
		this.objectives = objectives;
		this.objectives.setParent(this);
	}
	
	/**
	 * Quick Access to our TimeRelation Policy
	 * @return the TimeRelation Policy
	 */
	public TimeRelation getTimeRelation() {
		// This goes through getPolicyBy, so a TimeRelation defined on an ancestor is inherited.
		// The cast throws ClassCastException if that id holds another policy type.
		return (TimeRelation) getPolicyBy("TimeRelationPolicy");
	}

	/**
	 * Returns the top level Workflow.
	 * @return the top level Workflow
	 */
	public Workflow getTopLevelWorkflow() {
		// The root reached must be a Workflow. A detached element of another type makes the cast
		// throw ClassCastException.
		WorkflowElement tmpWe = this;
		while (tmpWe.getParent() != null)
			tmpWe = tmpWe.getParent();
		return (Workflow)tmpWe;
	}

	/**
	 * Returns the DOM representation of a WorkflowElement object.
	 * 
	 * @see Workflow#toDom()
	 * @see Task#toDom()
	 */
	@Override
  abstract public Element toDom();

	/**
	 * Returns the DOM representation of a WorkflowElement object.
	 * 
	 * @param elementName
	 *            the name of the Dom4j element to use
	 */
	@Override	
  protected Element toDom(String elementName) {
		final Element wfEle = super.toDom(elementName);
		if (objectives != null && !objectives.parameterMap.isEmpty()) {
			wfEle.add(objectives.toDom());
		}
		// Default states are left out of the XML. fromDom keeps the field defaults when the
		// attributes are absent, so a round trip restores CREATED and OPEN.
		if (this.state != PlanningState.CREATED) { // absence of state means 'factory fresh'
			wfEle.addAttribute("State", this.state.toString());
		}
    if (this.processingState != ProcessingState.OPEN) { // absence of state means open
      wfEle.addAttribute("ProcessingState", this.processingState.toString());
    }
		// Start and Duration are always written, even when they are 0.
		wfEle.addAttribute("Start", ISO8601FormatFactory.getInstance().getXmlDateFormat().format(start));
		wfEle.addAttribute("Duration", ISO8601FormatFactory.getInstance().getXmlDurationFormat().format(duration));
		return wfEle;
	}

	/**
	 * Creates a WorkflowElement object from a DOM representation.
	 * 
	 * @param wfEle
	 *            the Workflow element containing the Workflow information as a
	 *            DOM object
	 * 
	 * @see Workflow#fromDom(Element)
	 */
	protected void fromDom(Element wfEle, WorkflowElement parent) {
		super.fromDom(wfEle, parent);
		{
			// Without an Objectives child, the existing objectives are kept. Either way their
			// parent is reset to this element.
			Element ele = wfEle.element("Objectives");
			if (ele != null) {
				this.objectives = new Objectives(ele);
			}
			this.objectives.setParent(this);
		}
		String str = wfEle.attributeValue("State");
		// valueOf needs the exact enum constant name and throws IllegalArgumentException for
		// anything else.
		if (str != null) { this.state = PlanningState.valueOf(str); }
    str = wfEle.attributeValue("ProcessingState");
    if (str != null) { this.processingState = ProcessingState.valueOf(str); }
		str = wfEle.attributeValue("Start");
		// A missing or empty Start is rejected only when the class is exactly Task. Any other
		// class keeps its current start value.
		if (str != null && !str.isEmpty()) { // for Workflow...
		  this.start = ISO8601FormatFactory.getInstance().getXmlDateFormat().parse(str);
		} else {
      // must only occur for tasks
		  if (this.getClass().equals(Task.class)) 
		    throw RSPMessages.newRspMsgEx("Attribute Start missing on " + wfEle.getPath());
		}
		str = wfEle.attributeValue("Duration");
		// The same rule as for Start applies: only an exact Task must carry a Duration.
		if (str != null && !str.isEmpty()) { // for Workflow...
      this.duration = ISO8601FormatFactory.getInstance().getXmlDurationFormat().parse(str);
    } else {
      if (this.getClass().equals(Task.class)) 
        throw RSPMessages.newRspMsgEx("Attribute Duration missing on " + wfEle.getPath() + ":" + this.id);
    }	
	}

	/**
	 * Returns the locator of this element.
	 */
	@Override
  public abstract Locator getLocator();


	/**
	 * Returns its parent
	 * 
	 * @see com.weltavex.core.base.model.ParameterizedElement#getParent()
	 */
	@Override
  public Workflow getParent() {
		return parent;
	}

	/**
	 * Sets its parent
	 * 
	 * @see com.weltavex.core.base.model.ParameterizedElement#setParent(com.weltavex.core.base.model.ParameterizedElement)
	 */
	@Override
  public void setParent(ParameterizedElement parent) {
		// Only a Workflow or null is accepted. Any other ParameterizedElement throws
		// ClassCastException.
		this.parent = (Workflow) parent;
	}

	/**
	 * Equality means the same locator for both objects
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
  public boolean equals(final Object obj) {
		// Equality and hashCode both rest on getLocator, so two elements with the same locator
		// count as one in sets and maps.
		if (this == obj)
			return true;
		if (!(obj instanceof WorkflowElement))
			return false;
		final WorkflowElement other = (WorkflowElement) obj;
		return getLocator().equals(other.getLocator());
	}

	/**
	 * Calculates a hash code of the Workflow element out of the locator.
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
  public int hashCode() {
		return getLocator().hashCode();
	}

  /**
   * Returns the processing state (open, closed)
   * @return the processing state
   */
  public ProcessingState getProcessingState() {
    return processingState;
  }

  /**
   * Sets the processing state (open, closed)
   * @param getStatus the processing state to set
   */
  public void setProcessingState(ProcessingState getStatus) {
    this.processingState = getStatus;
  }

  /**
   * Inheritance for policies :
   * If a policy is not explicitely defined for this element, the parent's policy is used
   */
  @Override
  public Policy getPolicyBy(String policyId) {
    // A policy defined on this element wins. Otherwise the parent chain is asked recursively. Only
    // the root falls back to the superclass lookup for a missing id.
    if (policyId == null)
      return null;

    if (this.policyMap.get(policyId) != null) {
      return super.getPolicyBy(policyId);
    }
    else 
    if (parent != null) {
      return parent.getPolicyBy(policyId);
    }
    return super.getPolicyBy(policyId);
  }
  
}
