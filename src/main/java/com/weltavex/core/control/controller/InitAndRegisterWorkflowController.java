/*
 * Runs a workflow through one child controller per element. initialize() must run first. It
 * creates a task controller for each Task element and a recursively initialized workflow
 * controller for each nested Workflow, kept in a synchronized child list. For start-based time
 * ordering, schedule() plans the whole workflow at once. Otherwise it schedules the children one
 * after another and drops finished ones. execute() forwards to every child still in the list.
 */
package com.weltavex.core.control.controller;

import com.weltavex.core.base.command.SetToCreatedCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.control.handler.RSPControllerFactory;
import com.weltavex.core.control.policy.ExecutionPolicy;
import com.weltavex.core.planning.command.ParallelWorkflowPlanning;
import com.weltavex.core.planning.policy.PlacementResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

//controller for init and register
public class InitAndRegisterWorkflowController extends AbstractInitAndRegisterController implements WorkflowController {
	private static final long serialVersionUID = 1L;
	/**
	 * This synchronized list is shared by schedule(), execute() and the add and remove methods.
	 * Iterating over it must hold its lock, as execute() and getChildController() do.
	 */
	private Collection<Controller> childControllers = Collections.synchronizedList(new ArrayList<Controller>());;
	private boolean paused = false;
	private Workflow workflow;

	@Override
	public void initialize() {
		// here we do not need to check whether the set of task and list of
		// edges are empty

		for (WorkflowElement tmpWwe : workflow.getElements()) {
			if (tmpWwe instanceof Task) {
				Task t = (Task) tmpWwe;
				logger.debug("create task controller for " + t.getId() + " " + t.getName());

				TaskController taskController = (TaskController) RSPControllerFactory.getInstance()
						.getController("TaskController");
				taskController.setTask(t);
				taskController.setParent(this);
				taskController.setId(t.getId());
				// The task keeps a back reference to its own controller.
				t.setController(taskController);
				childControllers.add(taskController);
			} else if (tmpWwe instanceof Workflow) {
				Workflow childWorkflow = (Workflow) tmpWwe;
				logger.debug("create childworkflow controller for " + childWorkflow.getId() + " "
						+ childWorkflow.getName());

				WorkflowController workflowController = (WorkflowController) RSPControllerFactory.getInstance()
						.getController("WorkflowController");
				workflowController.setWorkflow(childWorkflow);
				workflowController.setId(childWorkflow.getId());
				workflowController.setParent(this);
				// Nested workflows get their children built immediately, so initialize() walks the
				// whole element tree depth first.
				workflowController.initialize();
				childControllers.add(workflowController);
			}

		}
	}

	
	
	/**
	 * Returns false at the first flattened task whose resource's execution policy refuses it. A
	 * workflow with no tasks counts as schedulable.
	 */
	private boolean isSchedulable(Workflow w) {
		List<Task> tasks = w.getElementsFlatList();
		for (Task task : tasks) {
			ExecutionPolicy ec = (ExecutionPolicy) task.getResource().getPolicyBy("ExecutionPolicy");
			ec.setTask(task);
			if (!ec.isSchedulable(task)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void schedule() throws RSPException {
		// Locks the top-level workflow, not this sub-workflow, before any planning.
		lockObject(workflow.getTopLevelWorkflow());


		Collection<Controller> childControllersWithoutLocking=null;

		synchronized (childControllers) {
			// The copy is taken under the lock, so the loop below can remove finished children
			// from the live list without disturbing its own iteration.
			childControllersWithoutLocking = new ArrayList<Controller>(this.childControllers);
		}

		String timeOrdering = this.workflow.getTimeOrdering();
		String parallelMode = ((StringParameter) this.workflow.getObjectiveBy("direction")).getValue();
		// Direction is checked before time ordering, so midpoint is rejected whatever the
		// ordering. Rejected cases only log and change nothing.
		if (parallelMode.equals("midpoint")) {
			logger.error("Scheduling with direction midpoint is not supprted yet!");
		} else if (timeOrdering.equals("End") || timeOrdering.equals("Center")
				|| timeOrdering.equals("EndCalendar")
				|| timeOrdering.equals("CenterCalendar")) {
			logger.error("Scheduling of time ordering End and Center is not supprted yet!");
			
		} else if (timeOrdering.equals("Start") || timeOrdering.equals("StartCalendar")) {
			// Start-based ordering skips a workflow that is already planned or beyond, or whose
			// predecessors do not yet allow it.
			if (this.workflow.getState().compareTo(PlanningState.PLANNED) >= 0) {
				return;
			}
			if(!isSchedulableFromPredecessorExecutionState(workflow)){
				return;
			}
			final long now = System.currentTimeMillis();
			TimeInterval ti = new TimeInterval(now, Long.MAX_VALUE);

			// The whole sub-workflow is placed in one forward pass from now. It is fixed only if
			// it can start immediately, start not after now.
			PlacementResult result = ParallelWorkflowPlanning.planSubworkflow(workflow, ti, "forward", false);
			if (result.getStatus() == PlacementResult.SUCCESS && result.getStart() <= now) {
				List<WorkflowElement> tasks = this.workflow.getOriginalElementList();
				ListIterator<WorkflowElement> listIterator = tasks.listIterator();
				ParallelWorkflowPlanning.fixAllTasks(result, listIterator);
				// if the execution policies refuse the workflow, its tasks
				// are set back to created
				if (!isSchedulable(this.workflow)) {
					// Only direct Task elements of the original element list are set back to
					// created, each through its command's doCommand().
					for (WorkflowElement wwe : tasks) {
						if (wwe instanceof Task) {
							Task task = (Task) wwe;
							SetToCreatedCommand command = new SetToCreatedCommand();
							command.setTask(task);
							command.doCommand();
						}
					}
				}
				return;
			}
		}else{

			// Children are scheduled in list order, and the loop stops at the first child still
			// CREATED or PLANNING. For example, with children A then B, if A stays CREATED the
			// method returns before B is tried. EXECUTED, ERROR and STOPPED children are removed
			// from the live list; other states continue.
			for (Controller tmpWwc : childControllersWithoutLocking) {

				tmpWwc.schedule();

				if (tmpWwc.getState() == PlanningState.CREATED) {
					return;
				} else if (tmpWwc.getState() == PlanningState.PLANNING) {
					return;
				} else if (tmpWwc.getState() == PlanningState.EXECUTED) {
					this.childControllers.remove(tmpWwc);
				} else if (tmpWwc.getState() == PlanningState.ERROR) {
					this.childControllers.remove(tmpWwc);
				} else if (tmpWwc.getState() == PlanningState.STOPPED) {
					this.childControllers.remove(tmpWwc);
				}
			}
		}

	}

	@Override
	public void execute() {
		// The lock is held for the whole pass, so add, remove and copy calls from other threads
		// wait until every child has executed.
		synchronized (childControllers) {
			for (Controller tmpWwc : childControllers) {

				tmpWwc.execute();
			
			
			}
		}
	}

	@Override
	public Workflow getWorkflow() {
		return this.workflow;
	}

	@Override
	public boolean isPaused() {
		return this.paused;
	}

	@Override
	public void setPaused(boolean paused) {
		this.paused = paused;
		// Resuming refreshes the workflow's date from the clock time; pausing only sets the flag.
		if (this.paused == false) {
			// if controller was paused in the past, we need to change the
			// system time of the workflow
			this.workflow.setDate(this.getClockTime());
		}
	}

	@Override
	public void addElement(Controller controller) {
		childControllers.add(controller);
	}

	@Override
	public void removeElement(Controller controller) {
		childControllers.remove(controller);
	}

	@Override
	public Collection<Controller> getChildController() {
		synchronized (childControllers) {
			// Returns a copy, so callers can iterate without holding the lock.
			return new ArrayList<Controller>(childControllers);
		}
	}

	@Override
	public PlanningState getState() {
		
		return this.workflow.getState();
		
		
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof InitAndRegisterWorkflowController) {
			InitAndRegisterWorkflowController wc = (InitAndRegisterWorkflowController) obj;
			// Identity is the workflow id alone, and hashCode() hashes the same id.
			return (this.getWorkflow().getId().equals(wc.getWorkflow().getId()));
		}
		return false;
	}

	@Override
	public int hashCode() {
		int i = 17;
		i = 37 * i + this.getWorkflow().getId().hashCode();
		return i;
	}

	@Override
	public void setWorkflow(Workflow w) {
		this.workflow = w;

	}

}
