/*
 * Attaches an operator to a task and saves the operator when persistence is available. Locking and
 * the filter update both target the task's top-level workflow, not the task itself.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.stateVariable.Operator;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class AddOperatorCommand extends AbstractCommand {
	
	protected Task task;
	protected Operator<?> operator;
	private boolean addedOperator, performedDao;
	
	@Override
	public void doCommand() {
		if (task == null) {
			throw new RSPException("Task is null!", "rsp.null", "something", "Task");
		}
		
		Workflow workflow = task.getTopLevelWorkflow();
		// The lock is taken on the top-level workflow, so operator changes on any task in that
		// workflow go through the same lock.
		lockObject(workflow);
		
		task.addOperator(operator);
		addedOperator = true;
		
		// Update filter
		TransactionThreadLocal.getTransaction().getFilter().update(workflow);
		
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO().save(operator);
				// Only a completed save sets this flag, so undo never removes an operator from the
				// DAO that was never stored.
				performedDao = true;
			} catch (Exception e) {
				
				logger.error(e, e);
				RSPException ex = new RSPException(
						"Persistence operation failed in command " + getClass().getSimpleName(), "rsp.command.persistence.failed");
				ex.addProperty("command", getClass().getSimpleName());
				
				throw ex;
			}
		}		
		
	}
	
	public void setTask(Task task) {
		this.task = task;
	}
	
	public void setOperator(Operator<?> operator) {
		this.operator = operator;
	}

	@Override
	public void undo() {
		// Skips everything if the operator was never added; a DAO removal failure is logged rather
		// than thrown.
		if (!addedOperator) return;
		
		task.removeOperator(operator);
		
		if (performedDao) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO().remove(operator);
				
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
	}
}
