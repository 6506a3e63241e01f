package com.weltavex.core.base.command;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.constants.PlanningState;

/**
 * Command for setting a Task to WARNING state.
 * <p>
 * This command locks a Task and puts it in WARNING state. The Task must be in 
 * STARTED or EXECUTION state. The state of the Task is set to WARNING,
 * Activities are updated, both the Task and the Resource are updated and the
 * state of the parent is updated. The ConfirmationPolicy of the Task is
 * notified.
 * <p>
 * For undo, nothing is changed and a warning message in the logs is provided
 * containing details on the non-reversibility of the step.
 * 
 */
public class SetToWarningCommand extends SetStateCommand {

	@Override
	public void doCommand() {
		if (task == null) {
			throw new RSPException(
					"Task is null!", "rsp.null", "something",
					"Task");
		}
		initialState = task.getState();
		if (initialState == PlanningState.WARNING) {
			return;
		}
		// Holds the same value as the read above.
		initialState = task.getState();
		// An explicit set of allowed states, not an order comparison: only STARTED and EXECUTION
		// pass.
		if ((initialState != PlanningState.STARTED)
				&& (initialState != PlanningState.EXECUTION)) {
			logger.warn("Task " + task.getLocator()
					+ " is in state " + initialState
					+ " and cannot be set to WARNING!");
			return;
		}

		// Locks are taken only after validation, so a rejected Task is never locked.
		lockObjects(getLockObjects());

		task.setState(PlanningState.WARNING);
		updateActivity(task, true);
		updateTaskAndResource(task);
		updateState(task.getParent(), true);
		
		// No null check is made, so the Task must have a ConfirmationPolicy.
		getConfirmationPolicy(task).warning(task);
		updateObserver();

	}// end method doCommand

	@Override
	public void undo() {
		logger.warn("this command cannot be undone without breaking data consistency!");
	}// end method undo

}// end class SetToWarningCommand
