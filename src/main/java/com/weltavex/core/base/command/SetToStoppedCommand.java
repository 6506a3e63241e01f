package com.weltavex.core.base.command;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.constants.PlanningState;

/**
 * Command for setting a Task to STOPPED state.
 * <p>
 * This command locks a Task and puts it in STOPPED state. The Task must be at
 * least in EXECUTION state. The following happen on execution of this command:
 * if the Task is in ERROR, EXECUTION or WARNING state, the task end is
 * registered on the State Variables; the state of the Task is set to STOPPED;
 * operators are removed from it; Activities are updated; both the Task and the
 * Resource are updated and the state of the parent is updated. The
 * ConfirmationPolicy of the Task is notified.
 * <p>
 * For undo, nothing is changed and a warning message in the logs is provided
 * containing details on the non-reversibility of the step.
 * 
 */
public class SetToStoppedCommand extends SetStateCommand {

	@Override
	public void doCommand() {
		if (task == null) {
			throw new RSPException(
					"Task is null!", "rsp.null", "something",
					"Task");
		}
		initialState = task.getState();
		if (initialState == PlanningState.STOPPED) {
			return;
		}
		PlanningState taskState = task.getState();
		// States before EXECUTION are rejected with an error log entry before any lock is taken.
		if (taskState.compareTo(PlanningState.EXECUTION) < 0) {
			logger.error("Task " + task.getLocator()
					+ " is in state " + taskState
					+ " and cannot be set to state STOPPED!");
			return;
		}

		lockObjects(getLockObjects());
		
		// An EXECUTED Task already had its end registered by SetToExecutedCommand, so only these
		// states register it here.
		if ((taskState == PlanningState.ERROR)
				|| (taskState == PlanningState.EXECUTION)
				|| (taskState == PlanningState.WARNING)){
			registerTaskEndOnStateVariables(task, true);
		}
		
		// Set before the operators are removed.
		task.setState(PlanningState.STOPPED);

		//remove operators
		removeOperators(task, true);
		// The Task's own operator list is also emptied, so it is empty after this command.
		task.getOperators().clear();

		// The activity update runs after the operators are removed.
		updateActivity(task, true);
		updateTaskAndResource(task);
		updateState(task.getParent(), true);

		getConfirmationPolicy(task).stopped(task);
		updateObserver();
	}// end method doCommand

	@Override
	public void undo() {
		logger.warn("this command cannot be undone without breaking data consistency!");
	}// end method undo

}// end class SetToStoppedCommand
