package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddOperatorCommand;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.stateVariable.Operator;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * {@link com.weltavex.core.base.service.Service} that adds an {@link com.weltavex.core.base.model.stateVariable.Operator} to a {@link com.weltavex.core.base.model.Task} object.
 * 
 * 
 */
public class AddOperatorToTaskService extends AbstractService {

	private static final long serialVersionUID = 1L;

	/**
	 *
	 * @see com.weltavex.core.base.service.Service#getArgumentInstance()
	 */
	@Override
	public Argument getArgumentInstance() {
		// Argument is an inner class, so it is only created through a service instance.
		return new Argument();
	}

	/**
	 * @see com.weltavex.core.base.service.Service#doService(com.weltavex.core.base.service.ServiceArgument)
	 */
	@Override
	public ServiceResult doService(ServiceArgument genArg) throws Exception {
		Argument arg = (Argument)genArg;
		// The same locator is used twice. First it fetches its root, which must be a Workflow,
		// then it walks down from that root to the child, which must be a Task.
		Task task = (Task) FeatherliteAgent.getChildElement((Workflow) FeatherliteAgent
				.getRootObject(arg.taskLocator), arg.taskLocator);
		AddOperatorCommand command = new AddOperatorCommand();
		command.setTask(task);
		command.setOperator(arg.operator);
		// The command is queued and committed in the same call, so the operator is committed
		// before this method returns.
		RSPTransaction trans = FeatherliteAgent.getTransaction(this);
		trans.addCommand(command);
		trans.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	/**
	 * The argument class used by the {@link com.weltavex.core.base.service.AddOperatorToTaskService} class.
	 * 
	 *
	 */
	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		/**
		 * The task locator.
		 */
		public Locator taskLocator;
		/**
		 * The operator to add to the task.
		 */
		public Operator<?> operator;
	}

}
