/*
 * Drives a workflow by building one child controller per direct element and passing schedule and
 * execute calls on to those children. initialize must follow setWorkflow: it creates a
 * TaskController for each Task and, recursively, an initialized WorkflowController for each child
 * Workflow, so the controllers form a tree that mirrors the workflow. schedule visits the children
 * in order, stops at the first one still CREATED or PLANNING, and removes children that have
 * finished. Equality and hashing depend only on the workflow's id.
 */
package com.weltavex.core.control.controller;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.control.handler.RSPControllerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class DefaultWorkflowController extends AbstractController implements WorkflowController
{
	private static final long serialVersionUID = 1L;
	
	private Workflow workflow;
	
	/**
	 * A synchronized list, so iterating it requires holding its monitor, as schedule, execute and
	 * getChildController do.
	 */
	private Collection<Controller> childControllers = Collections.synchronizedList(new ArrayList<Controller>());
	
	private boolean paused = false;

	@Override
	public void initialize() 
	{
		for(WorkflowElement child : workflow.getElements())
		{
			if(child instanceof Task)
			{
				Task task = (Task) child;
				logger.debug("create task controller for "+task.getId()+" "+task.getName());
				// The factory supplies the controller by name, and the task and its controller are
				// linked in both directions.
				TaskController controller = (TaskController) RSPControllerFactory.getInstance().getController("TaskController");
				controller.setTask(task);
				controller.setParent(this);
				controller.setId(task.getId());
				task.setController(controller);
				childControllers.add(controller);
			}
			else if(child instanceof Workflow)
			{
				Workflow childWf = (Workflow) child;
				logger.debug("create childworkflow controller for "+childWf.getId()+" "+childWf.getName());
				//TODO instantiate the controller not via concrete classname
				WorkflowController wfController =(WorkflowController) RSPControllerFactory.getInstance().getController("WorkflowController");
				wfController.setWorkflow(childWf);
				wfController.setId(childWf.getId());
				wfController.setParent(this);
				wfController.setId(childWf.getId());
				// Initializing the child right away is what builds the controller tree down
				// through nested workflows.
				wfController.initialize();
				childControllers.add(wfController);				
			}
		}
		
	}

	@Override
	public void schedule() throws RSPException 
	{
		Collection<Controller> controllerList = null;
		synchronized (childControllers) 
		{
			// Iterating over a copy lets the removals below change childControllers without
			// disturbing the loop.
			controllerList = new ArrayList<Controller>(childControllers);
		}
		for(Controller c : controllerList)
		{
			c.schedule();
			PlanningState state = c.getState();
			// Later siblings are not scheduled this round. For example, with children A, B and C:
			// A reaches EXECUTED and is removed, B stays PLANNING and stops the loop, and C is
			// skipped.
			if(state.equals(PlanningState.CREATED) || state.equals(PlanningState.PLANNING))
			{
				//there was nothing to do so leave it
				break;
			}
			else if(state.equals(PlanningState.EXECUTED)|| state.equals(PlanningState.ERROR)|| state.equals(PlanningState.STOPPED))
			{
				childControllers.remove(c);
			}
		}
	}

	@Override
	public void execute() 
	{
		//call the elements and proxy it to the task desc from the resource
		synchronized (childControllers) 
		{
			// The lock is held across every child's execute, so concurrent add or remove calls
			// wait until the whole pass finishes.
			for(Controller c : childControllers)
			{
				c.execute();
			}
		}

	}

	@Override
	public Workflow getWorkflow() 
	{
		return workflow;
	}

	@Override
	public boolean isPaused() 
	{
		return paused;
	}

	@Override
	public void setPaused(boolean paused) 
	{
		this.paused = paused;
		if(!paused)
		{
			// Resuming stamps the workflow's date with the current clock time. Pausing leaves the
			// date as it is.
			workflow.setDate(getClockTime());
		}
		
	}

	@Override
	public void addElement(Controller controller) 
	{	
		this.childControllers.add(controller);
	}

	@Override
	public void removeElement(Controller controller) 
	{
		this.childControllers.remove(controller);
		
	}

	@Override
	public Collection<Controller> getChildController() 
	{
		synchronized (childControllers)
		{
			return new ArrayList<Controller>(childControllers);
		}
	}

	@Override
	public PlanningState getState() 
	{
		return workflow.getState();
	}

	@Override
	public boolean equals(Object obj) 
	{
		if(this == obj)
		{
			return true;
		}
		if(!(obj instanceof DefaultWorkflowController))
		{
			return false;
		}
		DefaultWorkflowController castObj = (DefaultWorkflowController) obj;
		// Requires both controllers to have a workflow with an id set, because the ids are
		// dereferenced without a null check.
		return this.getWorkflow().getId().equals(castObj.getWorkflow().getId());
	}

	@Override
	public int hashCode() 
	{
		int hash = 17;
		// Hash follows equals by using only the workflow id: 37 * 17 plus the id's hash.
		hash = 37 * hash + this.getWorkflow().getId().hashCode();
		return hash;
	}

	@Override
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
		
	}


}
