/*
 * Replaces the stored workflow that has the same id as a supplied workflow in the workflow map
 * and, when intrinsic persistence is supported, in the workflow DAO. doCommand keeps the stored
 * entry in initialWorkflow and locks it before the swap, and undo writes it back to both the map
 * and the DAO. Persistence failures are rethrown as RSPException in doCommand and in undo.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.persistence.dao.WorkflowDAO;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class UpdateWorkflowCommand extends AbstractCommand {

	private Workflow workflow;
	/**
	 * The entry found under the workflow's id when doCommand ran; it stays null if the id was not
	 * in the map.
	 */
	private Workflow initialWorkflow;

	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	@Override
	public void doCommand() {

		// null checks
		if (workflow == null)
			throw new RSPException("Workflow is null!", "rsp.null", "something", "Workflow");

		ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);

		initialWorkflow = (Workflow) workflowMap.getEntryBy(workflow.getId());

		// locking the object
		lockObject(initialWorkflow);

		// The map is updated before the filter and the DAO, so a later persistence failure leaves
		// the new workflow already in the map.
		workflowMap.updateEntry(workflow);

		TransactionThreadLocal.getTransaction().getFilter().update(workflow);

		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {

			try {
				WorkflowDAO workflowDAO = RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO();

				// The old record is removed before the new one is written; a failure in either
				// step is logged and rethrown as RSPException naming this command.
				workflowDAO.remove(initialWorkflow);
				workflowDAO.update(workflow);
			} catch (Exception e) {
				logger.error(e, e);
				RSPException rspEx = new RSPException("Persistence operation failed in command "
						+ this.getClass().getSimpleName(), "rsp.command.persistence.failed");
				rspEx.addProperty("command", this.getClass().getSimpleName());
				throw rspEx;
			}

		}

	}

	@Override
	public void undo() {

		// Undo is skipped when no workflow was set or no previous entry existed.
		if (this.workflow == null || this.initialWorkflow == null)
			return;

		// The map is restored before the DAO calls, so a failure below still leaves the previous
		// workflow in the map.
		RSPContainerHelper.getWorkflowMap(true).updateEntry(initialWorkflow);

		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {

			try {
				WorkflowDAO workflowDAO = RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO();

				workflowDAO.remove(workflow);
				workflowDAO.update(initialWorkflow);
			} catch (Exception e) {
				logger.error(e, e);
				// A DAO failure during undo is rethrown after being logged, carrying the command
				// name as a property.
				RSPException rspEx = new RSPException("Persistence operation failed in command "
						+ this.getClass().getSimpleName(), "rsp.command.persistence.failed");
				rspEx.addProperty("command", this.getClass().getSimpleName());
				throw rspEx;
			}

		}

	}

}
