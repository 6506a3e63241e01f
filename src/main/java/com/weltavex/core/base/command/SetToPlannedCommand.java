package com.weltavex.core.base.command;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.query.navigator.DependentElementInDirectionNavigator;
import com.weltavex.core.control.policy.ConfirmationPolicy;

import java.util.Iterator;

/**
 * Command for setting a Task to PLANNED state.
 * <p>
 * This command locks a Task and puts it in PLANNED state.
 * The following happen on execution of this command:
 * <p>
 * if the Task is in ERROR, EXECUTION or WARNING status, it is unregistered 
 * from start time State Variables; the state of the Task is set to PLANNED;
 * Activities are updated; both the Task and the Resource are updated, the
 * state of the parent is updated and the parent is refreshed. The
 * ConfirmationPolicy of the Task is notified.
 * <p>
 * Before the command is executed, a check is performed: if the Task is not in
 * CREATED state, all the dependent Elements backwards are checked. If one
 * dependent Element is in a state beyond CREATED, the operation is not
 * executed.
 * <p>
 * For undo, nothing is changed and a warning message in the logs is provided 
 * containing details on the non-reversibility of the step.
 * 
 */
public class SetToPlannedCommand extends SetStateCommand {
	
	@Override
	public void doCommand() {
		if (task == null) {
			throw new RSPException(
					"Task is null!", "rsp.null", "something",
					"Task");
		}
		initialState = task.getState();
		if (initialState == PlanningState.PLANNED) {
			return;
		}
		// Reads the same value again; initialState does not change in between.
		initialState = task.getState();
		// A CREATED Task skips the dependency check.
		if (initialState != PlanningState.CREATED) {
			DependentElementInDirectionNavigator navigator = new DependentElementInDirectionNavigator(
					task, "backward");

			for (Iterator iterator = navigator.perform().iterator(); iterator.hasNext();) {
				WorkflowElement dependentElement = (WorkflowElement) iterator.next();
				// A single backward dependent beyond CREATED aborts the command with a log entry
				// only. No lock has been taken and nothing has changed.
				if (dependentElement.getState()
						.compareTo(PlanningState.CREATED) > 0) {
					String msg = "A dependent Task of Task "
						+ task.getLocator()
						+ " is in state beyond CREATED!";
					logger.error(msg);
					return;
				}
			}
		}
		lockObjects(getLockObjects());
		
		// Removes the start that SetToExecutionCommand registered on the State Variables.
		if ((initialState == PlanningState.ERROR)
				|| (initialState == PlanningState.EXECUTION)
				|| (initialState == PlanningState.WARNING)) {
			unregisterTaskStartOnStateVariables(task, true);
		}
		
		
		// Set before the activity and parent updates so that they see PLANNED.
		task.setState(PlanningState.PLANNED);
		updateActivity(task, true);
		updateTaskAndResource(task);
		updateState(task.getParent(), true);
		// Refresh runs only when a parent exists, and only after its state has been updated.
		if (task.getParent() != null) {
			task.getParent().refresh();
		}
		ConfirmationPolicy confirmationPolicy = getConfirmationPolicy(task);
		// No null check is made, so the Task must have a ConfirmationPolicy.
		confirmationPolicy.planned(task);
		updateObserver();
	} // end method doCommand

	@Override
	public void undo() {
		logger.warn("this command cannot be undone without breaking data consistency!");
	}// end method undo

} // end class SetToPlannedCommand
