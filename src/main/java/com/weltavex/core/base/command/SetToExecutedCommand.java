package com.weltavex.core.base.command;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.control.policy.ConfirmationPolicy;
import com.weltavex.core.planning.command.CorrectTaskEndCommand;

/**
 * Command for setting a Task to EXECUTED state.
 * <p>
 * This command locks a Task and puts it in EXECUTED state. The Task must be at
 * least in STARTED state. The following happen on execution of this command:
 * the ConfirmationPolicy of the Task is notified; the end time of the task is
 * set to the current time; the task end is registered on the State Variables;
 * the state of the Task is set to EXECUTED; Activities are updated; both the
 * Task and the Resource are updated and the state of the parent is updated.
 * <p>
 * For undo, nothing is changed and a warning message in the logs is provided
 * containing details on the non-reversibility of the step.
 * 
 */
public class SetToExecutedCommand extends SetStateCommand {


	@Override
	public void doCommand() {
		if (task == null) {
			throw new RSPException(
					"Task is null!", "rsp.null", "something",
					"Task");
		}
		initialState = task.getState();
		if (initialState == PlanningState.EXECUTED) {
			return;
		}
		// States before STARTED are rejected with a warning before any lock is taken.
		if (initialState.compareTo(PlanningState.STARTED) < 0) {
			logger.warn("Task " + task.getLocator()
					+ " is in state " + initialState
					+ " and cannot be set to state EXECUTED!");
			return;
		}
		lockObjects(getLockObjects());

		// The policy is notified first, while the Task still has its initial state and its old end
		// time.
		ConfirmationPolicy confirmationPolicy = getConfirmationPolicy(task);
		confirmationPolicy.executed(task);

		// The end becomes the current wall clock time in milliseconds.
		CorrectTaskEndCommand correctEndCommand = new CorrectTaskEndCommand();
		correctEndCommand.setTask(task);
		correctEndCommand.setEnd(System.currentTimeMillis());
		correctEndCommand.doCommand();
		
		//register the task end on the state variables
		registerTaskEndOnStateVariables(task, true);

		// The state changes only after the end has been corrected and registered.
		task.setState(PlanningState.EXECUTED);
		updateActivity(task, true);
		
		updateTaskAndResource(task);
		updateState(task.getParent(), true); 

		updateObserver();
	}// end method doCommand

	@Override
	public void undo() {
		logger.warn("this command cannot be undone without breaking data consistency!");
	}// end method undo

}// end class SetToExecutedCommand
