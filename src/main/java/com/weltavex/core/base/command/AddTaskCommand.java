/*
 * Adds a task to a workflow, keeping the workflow hierarchy locked and optionally persisting the
 * change. doCommand checks both inputs and locks the workflow's top-level workflow. Then it either
 * adds the task, reports the top-level workflow to the transaction filter and persists the updated
 * workflow together with the task's operators, or throws when the task id is null or blank. undo
 * removes the task and its operators again.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class AddTaskCommand extends AbstractCommand {
	private Workflow workflow;

	private Task task;

	@Override
	public void doCommand() {
		if (workflow == null)
			throw new RSPException("Workflow is null!", "rsp.null", "something", "Wprklflow");
		if (task == null)
			throw new RSPException("Task is null!", "rsp.null", "something", "Task");
		
		Workflow topWorkflow = workflow.getTopLevelWorkflow();
		// The lock and the later filter update target the top-level workflow rather than the given
		// one, so adding a task to a nested workflow locks from the top of the tree.
		lockObject(topWorkflow);
			
		String id = task.getId();
		// The success path returns early; a null or blank id falls through to the exception below,
		// after the lock was taken and with nothing added.
		if (id != null && id.trim().length() != 0) {
			workflow.addElement(task /* elementToAdd */);

			TransactionThreadLocal.getTransaction().getFilter().update(topWorkflow);
			
			// Persistent wenn möglich
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
				try {
					// The workflow is updated before the task's operators are saved; a failure is
					// logged and rethrown without the original exception as cause.
					RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().update(workflow);
					RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO().save(task.getOperators());
				} catch (Exception e) {
					logger.error(e, e);
					RSPException exception = new RSPException(
							"Persistence operation failed in command " + getClass().getSimpleName(),
							"rsp.command.persistence.failed");
					exception.addProperty("command", getClass().getSimpleName());
					throw exception;
				} // catch
			} // if
			
			return;
		}
		RSPException exception = new RSPException("Will not add a task to " + workflow.getLocator().toString() + " with empty id", "datamodel.nullPointer");
		exception.addProperty("fieldName", "id");
		exception.addProperty("className", task.getClass().getSimpleName());
		throw exception;
	} // doCommand

	
	/**
	 * @param workflow
	 *            the workflow to set
	 */
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	} // setWorkflow

	/**
	 * @param task
	 *            the task to set
	 */
	public void setTask(Task task) {
		this.task = task;
	} // setTask
	
	@Override
	public void undo() {
		// With no flag to check, undo removes the task even when doCommand threw before adding it;
		// persistence errors are only logged.
		workflow.removeElement(task);
		
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().update(workflow);
				RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO().remove(task.getOperators());
			} catch (Exception e) {
				logger.error(e, e);
			} // catch
		} // if
	} // undo


} // AddTaskCommand
