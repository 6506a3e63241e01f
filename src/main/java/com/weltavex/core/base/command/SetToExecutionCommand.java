package com.weltavex.core.base.command;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.constants.PlanningState;

/**
 * Command for setting a Task to EXECUTION state.
 * <p>
 * This command locks a Task and puts it in EXECUTION state. The Task must be
 * at least in PLANNED state and not beyond EXECUTION state.
 * The following happen on execution of this command: the task start is
 * registered on the State Variables; the state of the Task is set to
 * EXECUTION; Activities are updated; both the Task and the Resource are
 * updated and the state of the parent is updated. The ConfirmationPolicy of
 * the Task is notified.
 * <p>
 * For undo, nothing is changed and a warning message in the logs is provided
 * containing details on the non-reversibility of the step.
 * 
 */
public class SetToExecutionCommand extends SetStateCommand {

	@Override
	public void doCommand() {
		if (task == null) {
			throw new RSPException(
					"Task is null!", "rsp.null", "something",
					"Task");
		}
		initialState = task.getState();
		if (initialState == PlanningState.EXECUTION) {
			return;
		}
		// States before PLANNED are rejected with a warning and nothing is changed.
		if (initialState.compareTo(PlanningState.PLANNED) < 0) {
			logger.warn("Task " + task.getLocator()
					+ " is in state " + initialState
					+ " and cannot be set to state EXECUTION!");
			return;
		}

		// Holds the same value as initialState.
		PlanningState taskState = task.getState();

		// Together with the checks above, only states from PLANNED up to, but not including,
		// EXECUTION get past this point.
		if (taskState.compareTo(PlanningState.EXECUTION) > 0) {
			logger.warn("task " + task.getLocator()
					+ " is already in state: " + taskState.name());
			return;
		}
		lockObjects(getLockObjects());
		
		// This registration is what SetToCreatedCommand and SetToPlannedCommand remove for ERROR,
		// EXECUTION and WARNING.
		registerTaskStartOnStateVariables(task, true);

		task.setState(PlanningState.EXECUTION);
		updateActivity(task, true);

		updateTaskAndResource(task);
		updateState(task.getParent(), true); 

		// The policy is notified after the Task, the Resource and the parent are updated.
		getConfirmationPolicy(task).execution(task);
		updateObserver();
	}// end method doCommand

	@Override
	public void undo() {
		logger.warn("this command cannot be undone without breaking data consistency!");
	}// end method undo

}// end class SetToExecutionCommand
