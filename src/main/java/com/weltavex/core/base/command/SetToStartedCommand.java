package com.weltavex.core.base.command;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.control.policy.ExecutionPolicy;
import com.weltavex.core.planning.command.CorrectTaskStartCommand;

/**
 * Command for setting a Task to STARTED state.
 * <p>
 * This command locks a Task and puts it in STARTED state. The Task must be at
 * least in PLANNED state. The following happen on execution of this command:
 * the state of the Task is set to STARTED; Activities are updated; both the
 * Task and the Resource are updated and the state of the parent is updated.
 * Then the ExecutionPolicy of the Resource is executed for the Task, the
 * ConfirmationPolicy of the Task is notified and the start time of the Task
 * is set to the current time.
 * <p>
 * For undo, nothing is changed and a warning message in the logs is provided
 * containing details on the non-reversibility of the step.
 * 
 */
public class SetToStartedCommand extends SetStateCommand {

	@Override
	public void doCommand() {
		if (task == null) {
			throw new RSPException(
					"Task is null!", "rsp.null", "something",
					"Task");
		}
		initialState = task.getState();
		if (initialState == PlanningState.STARTED) {
			return;
		}
		initialState = task.getState();
		// There is no upper bound, so any state from PLANNED onward is accepted.
		if (initialState.compareTo(PlanningState.PLANNED) < 0) {
			logger.warn("Task with path " + task.getLocator()
					+ " is in state " + initialState
					+ " and cannot be set to STARTED!");
			return;
		}

		lockObjects(getLockObjects());

		task.setState(PlanningState.STARTED);
		updateActivity(task, true);
		
		updateTaskAndResource(task);
		updateState(task.getParent(), true);
		
		// Looked up by the key "ExecutionPolicy" on the Resource and cast. The Resource must hold
		// an ExecutionPolicy under that key.
		ExecutionPolicy policy = (ExecutionPolicy) task.getResource().getPolicyBy("ExecutionPolicy");
		// The Task must be set before execute().
		policy.setTask(task);
		policy.execute();
		getConfirmationPolicy(task).started(task);
		
		// The start is corrected last, so the execution and confirmation policies run before the
		// start becomes the current time.
		CorrectTaskStartCommand correctStartCommand = new CorrectTaskStartCommand();
		correctStartCommand.setTask(task);
		correctStartCommand.setStart(System.currentTimeMillis());
		correctStartCommand.doCommand();
		
		
		updateObserver();
	}// end method doCommand

	@Override
	public void undo() {
		logger.warn("this command cannot be undone without breaking data consistency!");
	}// end method undo

}// end class SetToStartedCommand
