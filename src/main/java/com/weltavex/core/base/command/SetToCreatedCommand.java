package com.weltavex.core.base.command;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.control.policy.ConfirmationPolicy;
import com.weltavex.core.planning.policy.PlanningPolicy;

/**
 * Command for setting a Task to CREATED state.
 * <p>
 * This command locks a Task and resets it to CREATED state. If the Task is
 * already in state CREATED, nothing is changed. In all other cases the
 * following takes place:
 * The Task is detached; if it was in ERROR, EXECUTION or WARNING state it is
 * unregistered from start time State Variables; Activities are updated;
 * Operators are removed; both the Task and the Resource are updated and the
 * state of the parent is updated. Furthermore, if a Planning or
 * ConfirmationPolicy is available for the Task, it is notified.
 * <p>
 * For undo, nothing is changed and a warning message in the logs is provided
 * containing details on the non-reversibility of the step.
 * 
 */
public class SetToCreatedCommand extends SetStateCommand {

	@Override
	public void doCommand() {
		if (task == null) {
			throw new RSPException(
					"Task is null!", "rsp.null", "something",
					"Task");
		}
		// Output is written at info level, but only when debug logging is enabled.
		if (logger.isDebugEnabled()) {
			logger.info("called for the task " + task.getLocator() + " / state: "
					+ task.getState());
			logger.info("Resource: " + task.getResourceId() + " / "
					+ task.getResource());
		}
		// Stored before any change. When the Task is already CREATED, the method returns without
		// locking or touching anything.
		initialState = task.getState();
		if (initialState == PlanningState.CREATED) {
			return;
		}
		lockObjects(getLockObjects());
		detach(task);

		// Only Tasks in these three states get their start registration removed from the State
		// Variables.
		if ((initialState == PlanningState.ERROR)
				|| (initialState == PlanningState.EXECUTION)
				|| (initialState == PlanningState.WARNING)) {
			unregisterTaskStartOnStateVariables(task, true);
		}

		// Set before the activity and parent updates so that they see CREATED.
		task.setState(PlanningState.CREATED);
		updateActivity(task, true);

		removeOperators(task, true);

		updateTaskAndResource(task);
		updateState(task.getParent(), true);

		// Both policies are optional here; a null policy is skipped.
		PlanningPolicy planningPolicy = getPlanningPolicy(task);
		if (planningPolicy != null) {
			planningPolicy.unplan(task);
		}
		ConfirmationPolicy confirmationPolicy = getConfirmationPolicy(task);
		if (confirmationPolicy != null) {
			confirmationPolicy.created(task);
		}
		updateObserver();
	}// end method doCommand

	@Override
	public void undo() {
		logger.warn("this command cannot be undone without breaking data consistency!");
	}// end method undo
}// end class SetToCreatedCommand
