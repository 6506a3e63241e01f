/*
 * Presents a Workflow to a JSF view: plain properties pass through, while start, end, duration and
 * work time come back as strings formatted by ISO8601FormatFactory. Construction links it both
 * ways with a WorkflowActionWrapper. Every getter dereferences the workflow field, so
 * setWrappedObject must run before any of them.
 */
package com.valtezo.minnal.web.wrapper;

import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.query.special.GetTaskDurationObjectivesForWorkflow;
import com.weltavex.core.helper.ISO8601FormatFactory;

import java.util.List;

import javax.faces.model.SelectItem;

import org.apache.log4j.Logger;

public class WorkflowWrapper extends ParameterizedElementWrapper<Workflow> implements Wrapper<Workflow> {
  public static final SelectItem[] PLANNING_STATE_SELECTION_ITEMS;
  static {
    PlanningState[] planningStateValues = PlanningState.values();
    PLANNING_STATE_SELECTION_ITEMS = new SelectItem[planningStateValues.length];
    for (int i = 0; i < planningStateValues.length; i++) {
      PlanningState state = planningStateValues[i];
      PLANNING_STATE_SELECTION_ITEMS[i] = new SelectItem(state, state.toString());
    }
  }
  protected static final Logger logger = Logger.getLogger(WorkflowWrapper.class);
  
  private static final long serialVersionUID = 1L;
  protected Workflow workflow;
  
  protected WorkflowActionWrapper actionWrapper;
  
  public WorkflowWrapper(WorkflowActionWrapper actionWrapper, boolean applyRsp, boolean applyUser, boolean applyDefaults) {
    super(applyRsp, applyUser, applyDefaults);
    this.actionWrapper = actionWrapper;
    // Completes the two-way link so the action wrapper can reach this workflow wrapper;
    // actionWrapper must not be null.
    this.actionWrapper.setWorkflowWrapper(this);
  }
  
  public SelectItem[] getPlanningStateSelections() {
    return PLANNING_STATE_SELECTION_ITEMS;
  }
  
  public void setWrappedObject(Workflow workflow) {
    this.workflow = workflow;
    // Keeps a typed reference here and also hands the workflow to the superclass.
    super.setWrappedObject(workflow);
  }

  public Workflow getWrappedObject() {
    return this.workflow;
  }
  
  public String getId() {
    return this.workflow.getId();
  }
  
  public String getName() {
    return this.workflow.getName();
  }

  public String getEnd() {
    return ISO8601FormatFactory.getInstance().getDateFormat().format(this.workflow.getEnd());
  }

  public String getStart() {
    return ISO8601FormatFactory.getInstance().getDateFormat().format(this.workflow.getStart());
  }
  
  public PlanningState getState() {
    return this.workflow.getState();
  }

  public String getType() {
    return this.workflow.getType();
  }
  public String getDuration() {
    return ISO8601FormatFactory.getInstance().getDurationFormat().format(this.workflow.getDuration());
  }
  
  public String getTimeOrdering() {
    return this.workflow.getTimeOrdering();
  }
  /**
   * Uses the first value the query returns; a null or empty result, or any exception (which is
   * logged), yields a work time of 0 before formatting.
   */
  public String getWorktime() {
    GetTaskDurationObjectivesForWorkflow query = new GetTaskDurationObjectivesForWorkflow(this.workflow);
    long worktime = 0l;
    try {
      List<Long> result = query.doQuery();
      if (result != null && result.size() > 0) {
        worktime = result.get(0);
      }
    } catch (Exception e) {
      logger.error("Could not determine worktime for workflow " + this.workflow.getId(), e);
      worktime = 0l;
    }
    return ISO8601FormatFactory.getInstance().getWorktimeFormat().format(worktime);
  }
  
  /**
   * Holds no resettable state, so this does nothing.
   */
  public void reset() {
  }
}
