package com.weltavex.core.control.controller;

import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.PlanningState;

import java.util.List;

public abstract class AbstractInitAndRegisterController extends AbstractController 
{
	private static final long serialVersionUID = 1L;


	/**
	 * Checks whether predecessors allow scheduling, recursing through the parent workflows. An
	 * element with no parent is always allowed.
	 */
	protected boolean isSchedulableFromPredecessorExecutionState(WorkflowElement self)
	{
		if(self.getParent() == null)
		{
			//TODO we have no contraint however we execute not in parallel!!
			return true;
		}

		Workflow parent = self.getParent();
		List<WorkflowElement> elements = parent.getOriginalElementList();
		int idx = elements.indexOf(self);
		boolean isFirstElement = idx == 0;

		// The first element, like an element under an unknown ordering, inherits the constraint of
		// its parent.
		if(isFirstElement)
		{
			//no constraints from predecessors but on parents
			return isSchedulableFromPredecessorExecutionState(parent);
		}

		String locTimeOrdering = parent.getTimeOrdering();
		// Series needs the predecessor to be EXECUTED. Group only needs the predecessor to be at
		// STARTED or any later state in enum order.
		if(locTimeOrdering.equals("Series"))
		{
			//check the predecessor
			WorkflowElement pre = elements.get(idx-1);
			return pre.getState() == PlanningState.EXECUTED;
		}
		else if(locTimeOrdering.equals("Group"))
		{
			//check the predecessor
			WorkflowElement pre = elements.get(idx-1);
			return pre.getState().compareTo(PlanningState.STARTED) >= 0;
		}
		else
		{
			//no constraints from predecessors but on parents
			return isSchedulableFromPredecessorExecutionState(parent);
		}
	}
	
}
