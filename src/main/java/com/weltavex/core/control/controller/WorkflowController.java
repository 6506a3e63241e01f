/*
 * Contract for controllers that own a workflow and its child controllers, covering building,
 * scheduling, execution, pausing and changes to the child list.
 */
package com.weltavex.core.control.controller;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;

import java.util.Collection;

public interface WorkflowController extends Controller {

    /**
     * In TimerBasedWorkflowController this needs setWorkflow to have been called first.
     */
    public void initialize();

    public void schedule() throws RSPException;

    public void execute();

    public Workflow getWorkflow();

    public boolean isPaused();

    public void setPaused(boolean paused);

    public void addElement(Controller controller);

    public void removeElement(Controller controller);

    public Collection<Controller> getChildController();

    public PlanningState getState();

    public boolean equals(Object obj);

    public int hashCode();

    public void setWorkflow(Workflow workflow);
}
