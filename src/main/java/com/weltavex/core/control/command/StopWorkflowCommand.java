package com.weltavex.core.control.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.command.SetToStoppedCommand;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.control.controller.TaskController;
import com.weltavex.core.control.policy.ExecutionPolicy;

import java.util.List;

public class StopWorkflowCommand extends AbstractCommand 
{
	protected Workflow workflow;
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	@Override
	/**
	 * This method stops a workflow
	 * Stopping means, that all tasks, which are in the state STARTED, EXECUTION or WARNING
	 * have their executor stopped. Afterwards all tasks of the flattened workflow
	 * are marked as stopped, so that it is not possible to execute them later.
	 * 
	 * A workflow in the CLOSED state cannot be stopped.
	 */
	public void doCommand() {
		// Locks the workflow before reading its state, so the CLOSED check and the stop happen
		// under the same transaction lock.
		this.lockObject(workflow);
		PlanningState state = workflow.getState();
		if(state.equals(PlanningState.CLOSED)){
			logger.warn(workflow.getLocator() + " is in state: " + state + " and cannot be stopped.");
			return;
		}
		List<Task> tasks = workflow.getElementsFlatList();
		// First pass: stops executors only for running tasks (STARTED, EXECUTION or WARNING).
		// Tasks with no controller or no executor are skipped.
		for(Task t : tasks){
			state = t.getState();
			if(state.equals(PlanningState.STARTED) || state.equals(PlanningState.EXECUTION) || state.equals(PlanningState.WARNING)){
				TaskController controller = t.getController();
				if(controller != null)
				{
					ExecutionPolicy executor = controller.getExecutor(); 
					if(executor != null)
						executor.stop();
				}
			}
		}
		// Second pass: marks every task in the flattened list as stopped, including tasks that
		// never ran. This runs only after all running executors were told to stop.
		for(Task t : tasks){
			//TODO Publish Command --> there is no event
			SetToStoppedCommand command = new SetToStoppedCommand();
			command.setTask(t);
			command.doCommand();
		}
		// The workflow is written back only when the container has intrinsic persistence.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().update(workflow);
		}
	}
	@Override
	public void undo() {
		logger.warn("called but there is no way to roll the command back");
	}

}
