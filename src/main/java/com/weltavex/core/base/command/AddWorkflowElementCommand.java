/*
 * Adds a task element to a parent workflow. The element must have an id that is neither null nor
 * blank. After the add, the top-level workflow is marked updated in the transaction filter and the
 * parent workflow is updated through the DAO. undo removes the element and updates the parent
 * again.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

public class AddWorkflowElementCommand extends AbstractCommand {
	protected WorkflowElement scriptElement;
	protected Workflow parentWorkflow;

	public void doCommand() {

		if (parentWorkflow == null) {
			throw new RSPException("parent Workflow is null!", "rsp.null", "something", "parent Workflow");
		}

		if (scriptElement == null) {
			throw new RSPException("WorkflowElement is null!", "rsp.null", "something", "WorkflowElement");
		}

		String id = scriptElement.getId();

		// trim() means an id of only spaces, such as "  ", counts as empty and goes to the error
		// branch.
		if (id != null && id.trim().length() != 0) {
			parentWorkflow.addElement(scriptElement);
			// The filter is notified with the top-level workflow rather than the direct parent, so
			// nested additions are recorded against the outermost workflow.
			Workflow wf = parentWorkflow.getTopLevelWorkflow();
			TransactionThreadLocal.getTransaction().getFilter().update(wf);
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
				try {
					RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().update(this.parentWorkflow);
				}
				catch (Exception e) {
					logger.error(e, e);
					RSPException pe = new RSPException("Persistence operation failed in command " + this.getClass().getSimpleName(), "rsp.command.persistence.failed");
					pe.addProperty("command", this.getClass().getSimpleName());
					throw pe ;
				}
			}
		}
		else {
			// The error names the parent's locator and the element's class and marks "id" as the
			// empty field.
			RSPException e = new RSPException("Will not add a task to " + this.parentWorkflow.getLocator().toString() + " with empty id", "datamodel.nullPointer");
			e.addProperty("fieldName", "id");
			e.addProperty("className", scriptElement.getClass().getSimpleName());
			throw e;
		}
	}

	public void setWorkflowElement(WorkflowElement scriptElement) {
		this.scriptElement = scriptElement;
	}

	public void setParentWorkflow(Workflow parentWorkflow) {
		this.parentWorkflow = parentWorkflow;
	}

	public void undo() {
		this.parentWorkflow.removeElement(this.scriptElement);
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().update(this.parentWorkflow);
			}
			catch (Exception e) {
				// Update failures during undo are logged only.
				logger.error(e, e);
			}
		}
	}

}
