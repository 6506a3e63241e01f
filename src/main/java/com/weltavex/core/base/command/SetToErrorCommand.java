package com.weltavex.core.base.command;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.planning.command.CorrectTaskEndCommand;

/**
 * Command for setting a Task to ERROR state.
 * <p>
 * This command locks a Task and sets it in ERROR state. The Task must be at
 * least in EXECUTION state. The following takes place: the end time of the
 * task is set to the current time; Activities are updated; both the Task and
 * the Resource are updated and the state of the parent is updated. The
 * ConfirmationPolicy of the Task is notified of the error.
 * <p>
 * For undo, nothing is changed and a warning message in the logs is provided
 * containing details on the non-reversibility of the step.
 * 
 */
public class SetToErrorCommand extends SetStateCommand {

	@Override
	public void doCommand() {
		if (task == null) {
			throw new RSPException(
					"Task is null!", "rsp.null", "something",
					"Task");
		}

		initialState = task.getState();
		// Already in ERROR: the method returns without locking.
		if (initialState == PlanningState.ERROR) {
			return;
		}
		// Locks are taken before the state check, so the rejection below returns with the locks
		// already held.
		lockObjects(getLockObjects());

		// Compares PlanningState by order. States before EXECUTION are rejected with a log entry
		// only, and no exception is thrown.
		if (initialState.compareTo(PlanningState.EXECUTION) < 0) {
			logger.error("Task " + task.getLocator()
					+ " is in state " + initialState
					+ " and cannot be set to ERROR!");
			return;
		}

		// set the end time to now; if this fails, the Task is not set to ERROR
		CorrectTaskEndCommand correctEndCommand = new CorrectTaskEndCommand();
		correctEndCommand.setTask(task);
		correctEndCommand.setEnd(System.currentTimeMillis());
		correctEndCommand.doCommand();

		// Reached only if the end correction above did not throw.
		task.setState(PlanningState.ERROR);
		updateActivity(task, true);
		updateTaskAndResource(task);
		updateState(task.getParent(), true); 
		
		// No null check is made, so a Task that reaches this point must have a ConfirmationPolicy.
		getConfirmationPolicy(task).error(task);

		updateObserver();

	}// end method doCommand

	@Override
	public void undo() {
		logger.warn("this command cannot be undone without breaking data consistency!");
	}// end method undo
}// end class SetToErrorCommand
