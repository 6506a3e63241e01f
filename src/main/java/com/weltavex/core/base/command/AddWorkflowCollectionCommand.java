/*
 * Adds a whole collection of workflows in one command. Every workflow goes into the container's
 * workflow map, each one is registered as added with the transaction filter under the Workflow
 * class name, and the collection is saved in one DAO call when persistence is enabled. undo
 * removes the same collection from the map and the DAO.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import java.util.Collection;

public class AddWorkflowCollectionCommand extends AbstractCommand {

	private Collection <Workflow> workflows;

	public void doCommand() {
		RSPContainerHelper.getWorkflowMap(true).addAll(workflows);
		for (Workflow workflow: workflows) {
			// The filter is told about each workflow individually, keyed by the Workflow class
			// name.
			TransactionThreadLocal.getTransaction().getFilter().add(Workflow.class.getName(), workflow);
		}
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().save(this.workflows);
			}
			catch (Exception e) {
				logger.error(e, e);
				// Persistence failures become an RSPException carrying the command name, after the
				// map has already been changed.
				RSPException pe = new RSPException("Persistence operation failed in command " + this.getClass().getSimpleName(), "rsp.command.persistence.failed");
				pe.addProperty("command", this.getClass().getSimpleName());
				throw pe ;
			}
		}
	}

	public void undo() {
		RSPContainerHelper.getWorkflowMap(true).removeAll(this.workflows);
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().remove(this.workflows);
			}
			catch (Exception e) {
				// Removal failures during undo are logged and swallowed.
				logger.error(e, e);
			}
		}

	}

	public void setWorkflows(Collection<Workflow> workflows) {
		this.workflows = workflows;
	}

}
