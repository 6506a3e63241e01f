package com.weltavex.core.control.policy.execution;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.SetToErrorCommand;
import com.weltavex.core.base.command.SetToExecutedCommand;
import com.weltavex.core.base.command.SetToExecutionCommand;
import com.weltavex.core.base.command.SetToWarningCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.stateVariable.Operator;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.policy.AbstractPolicy;
import com.weltavex.core.control.policy.ExecutionPolicy;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Helper class to handle execution steps used by all ExecutionPolicies.
 */
public abstract class AbstractExecutionPolicy extends AbstractPolicy
	implements ExecutionPolicy {

	/**
	 * Base for execution policies. The helpers below send state changes for the current task to
	 * the control handler as commands instead of setting the state here.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * logging instance
	 */
	protected static Logger logger = Logger
			.getLogger(AbstractExecutionPolicy.class);

	/**
	 * The default value for the policy's time horizon. 
	 * This by default is set to 1000
	 */
	protected static long horizon = 1000;

	/**
	 * The task this policy was invoked for.
	 */
	protected Task task;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.control.policy.ExecutionPolicy#execute()
	 */
	public abstract void execute();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.control.policy.ExecutionPolicy#reactivate()
	 */
	public abstract void reactivate();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.control.policy.ExecutionPolicy#stop()
	 */
	public abstract void stop();

	/**
	 * helper method for changing tasks state to in execution.
	 */
	protected void inExecution() {
		SetToExecutionCommand command = new SetToExecutionCommand();
		command.setTask(task);
		// The state change happens when the control handler processes the command, not when this
		// method returns.
		RSPContainerHelper.getControlHandler(true).addCommand(command);
	}

	/**
	 * helper method for changing tasks state to executed.
	 */
	protected void confirm() {
		SetToExecutedCommand command = new SetToExecutedCommand();
		command.setTask(task);
		RSPContainerHelper.getControlHandler(true).addCommand(command);
	}

	/**
	 * helper method for changing tasks state to executed in doubt.
	 */
	protected void warning(String text) {
		// The text goes to the log only. The command carries just the task.
		logger.warn(text);
		SetToWarningCommand command = new SetToWarningCommand();
		command.setTask(task);
		RSPContainerHelper.getControlHandler(true).addCommand(command);
	}

	/**
	 * helper method for changing tasks state to executed with error.
	 */
	protected void error(String text) {
		logger.error(text);
		SetToErrorCommand command = new SetToErrorCommand();
		command.setTask(task);
		RSPContainerHelper.getControlHandler(true).addCommand(command);
	}

	/**
	 * The helpers and subclasses all read this field, so it must be set before execute, reactivate
	 * or stop are called.
	 */
	public void setTask(Task task) {
		this.task = task;
	}

	public Task getTask() {
		return task;
	}

	/**
	 * @see com.weltavex.core.control.policy.ExecutionPolicy#getName()
	 */
	public String getName() {
		return this.getClass().getName();
	}

	/**
	 * @see com.weltavex.core.control.policy.ExecutionPolicy#getType()
	 */
	public String getType() {
		return "ExecutionPolicy";
	}
	
	/**
	 * This policy can be used on resources only.
	 * 
	 * @param container
	 *            the container holding this policy
	 * 
	 * @see com.weltavex.core.base.policy.AbstractPolicy#validate(com.weltavex.core.base.model.IPolicyContainer)
	 */
	@Override
	public void validate(IPolicyContainer container) {
		// A null container is rejected as well, since instanceof is false for null.
		if (! (container instanceof Resource)) {
			String infoString = this.getClass().getSimpleName()
					+ " con be configured on "
					+ Resource.class.getSimpleName() + " objects only.";
			RSPException exception = new RSPException(infoString, "rsp.message");
			exception.addProperty("message", infoString);
			throw exception;
		}
	}

	/**
	 * @see com.weltavex.core.control.policy.ExecutionPolicy#isSchedulable(com.weltavex.core.base.model.Task)
	 */
	public boolean isSchedulable(Task task) {
		// Checks the largest increase and decrease per state variable
		// against its max and min bound

		Map<StateVariable, List<Operator>> operationMap = (Map) task.getOperatorMap();
		// For each state variable, only the largest increase and the largest decrease are checked
		// against its bounds. One violation makes the task unschedulable. An empty operator map
		// returns true.
		Set<StateVariable> stateVariablesSet = operationMap.keySet();
		for (StateVariable stateVariable : stateVariablesSet) {
			List<Operator> operationList = operationMap.get(stateVariable);
			if (operationList != null && operationList.size() > 0) {
				// Bounds are checked on the state variable held by the first operator, not on the
				// map key.
				stateVariable = operationList.get(0).getStateVariable();

				Operator operator = stateVariable.getMaximumIncrease(operationList);
				// A null operator means the list has no increase, so the max bound check is
				// skipped.
				if (operator != null) {
					if (!stateVariable.allowedFromMaxBound(operator)) {
						return false;
					}
				}

				operator = stateVariable.getMaximumDecrease(operationList);
				if (operator != null) {
					if (!stateVariable.allowedFromMinBound(operator)) {
						return false;
					}
				}

			}
		}

		return true;
	}

}
