package com.weltavex.core.control.controller;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.constants.PlanningState;

/**
 * Controllers form a tree through getParent. getTopLevelController returns the WorkflowController
 * at its root.
 */
public interface Controller
{

	/**
	 * this method will be only call on the top level controller
	 * @throws RSPException
	 */
	public abstract void schedule() throws RSPException;

	/**
	 * Runs the work itself; for a workflow controller, this is passed on to each child controller.
	 */
	public abstract void execute() throws RSPException;

	/**
	 * returns the id of this controller
	 * the id is not unique
	 * @return 
	 */
	public abstract String getId();
	public abstract void setId(String id);

	/**
	 * returns the top level workflow controller again to root itself
	 * @return
	 */
	public abstract WorkflowController getTopLevelController();
	
	public abstract PlanningState getState();

	public abstract WorkflowController getParent();

	public abstract void setParent(WorkflowController parent);

}
