package com.weltavex.core.control.controller;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.constants.TimeDirection;

import java.util.List;

/**
 * Base class for controllers driven by a planned start time. Subclasses define ordering through
 * compareTo, and equality and hashing through equals and hashCode.
 */
public abstract class AbstractPlanBasedController extends AbstractController implements Comparable<AbstractPlanBasedController>
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * time of the planned start of this element
	 */
	private long expectedStartTime;
	
	/**
	 * hold the changed start time if the execution has started earlier/later
	 */
	private long updatedStartTime;
	
	/**
	 * Group ordering. Midpoint planning throws DataModelException. Backward planning always allows
	 * the start. Forward planning requires the immediate predecessor to lie between STARTED and
	 * EXECUTED in enum order.
	 */
	protected boolean canPerformGroupExecution(WorkflowElement self, Workflow parent, String locTimeOrdering)
	{
		List<WorkflowElement> elements = parent.getElements();
		int idx = elements.indexOf(self);
		if(TimeDirection.isMidpoint(locTimeOrdering))
		{
			DataModelException e = new DataModelException("Midpoint planning with time relation Group is not defined","datamodel.midpoint.requires.series","ordering","Group");
			logger.error(e,e);
			throw e;
		}
		else if(TimeDirection.isBackward(locTimeOrdering))
		{
			return true;
		}
		else	
		{			
			boolean mayStart = true;
			// The first element may start, as may an element not found in the list (index -1).
			if(idx>0){
				//check the predecessors whether they are in execution
				//we have to check only the previous element in the parent
				WorkflowElement pre = elements.get(idx-1);
				// A null predecessor places no constraint, so the start is allowed.
				if(pre != null)
				{
					if(pre.getState().compareTo(PlanningState.STARTED) >= 0 &&  pre.getState().compareTo(PlanningState.EXECUTED) <= 0)
					{
						mayStart = true;
					}
					else
					{
						mayStart = false;
					}
				}
			}
			return mayStart;
		}
	}
	
	/**
	 * Series ordering: the immediate predecessor must be EXECUTED. The first element, or one not
	 * in the list, may start.
	 */
	protected boolean canPerformSeriesExecution(WorkflowElement self, Workflow parent, String locTimeOrdering)
	{
		List<WorkflowElement> elements = parent.getElements();
		int idx = elements.indexOf(self);
		boolean mayStart = true;
		if(idx>0)
		{
			//check the predecessors whether they are already executed
			WorkflowElement pre = elements.get(idx-1);
			if(pre.getState() == PlanningState.EXECUTED)mayStart = true;
			else mayStart = false;
		}
		
		return mayStart;

	}
	
	/**
	 * Collection ordering has no precedence between elements, so the start is always allowed.
	 */
	protected boolean canPerformCollectionExecution(WorkflowElement self, Workflow parent, String locTimeOrdering) 
	{
		//no precedence constraint: we could execute immediately
		//TODO Test the resources which not exist anymore, or which are missing
		return true;
	}


	/**
	 * the element proxies the call to the executor etc.
	 */
	public abstract void execute();
	
	public abstract void execute(long time);
	
	public abstract PlanningState getState();
	
	/**
	 * checks whether a predecessor has to be scheduled and proxies the
	 * call to the underlying elements
	 */
	public abstract void schedule();

	public abstract boolean equals(Object obj);

	public abstract int hashCode();
	
	public long getExpectedStartTime()
	{
		return this.expectedStartTime;
	}
		
	public void setUpdatedStartTime(long updatedStartTime){
		this.updatedStartTime = updatedStartTime;
	}
	
	public long getUpdatedStartTime()
	{
		return this.updatedStartTime;
	}
	
	/**
	 * expectedStartTime is changed only here. It takes the value last set through
	 * setUpdatedStartTime, and only this copy holds the monitor.
	 */
	public void updateStartTime(){
		synchronized (this) 
		{
			this.expectedStartTime = this.updatedStartTime;
		}
	}

	public abstract void initializeTime();
	
	@Override
	public abstract int compareTo(AbstractPlanBasedController o);
	
	@Override
	public String toString() {
		return "AbstractPlanBasedController [expectedStartTime="
				+ expectedStartTime + ", id=" + id + "]";
	}
	
	public abstract boolean couldExecute();
}
