/*
 * Swaps a workflow element with its neighbour in its parent workflow's element list, one place up
 * or, with down set, one place down. Before moving, doCommand locks the top-level workflow. It
 * refuses with an RSPException unless that workflow is still in the CREATED planning state. After
 * the swap the top-level workflow goes to the transaction filter. When the container has built-in
 * persistence, the parent is written through the workflow DAO. undo relies on the moved flag
 * recorded by doCommand to swap the element back.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import java.util.List;

public class MoveWorkflowElementCommand extends AbstractCommand {

	/**
	 * false moves the element towards index 0, true towards the end of the list.
	 */
	private boolean down = false;
	private Workflow parent;
	private WorkflowElement element;
	/**
	 * True only if doCommand's swap took place; undo checks it so it never shifts an element that
	 * did not move.
	 */
	private boolean moved = false;
	
	@Override
	public void doCommand() {
		if (parent == null) {
			throw new RSPException("Workflow is null!", "rsp.null", "something", "Workflow");
		}
		if (element == null) {
			throw new RSPException("WorkflowElement is null!", "rsp.null", "something", "WorkflowElement");
		}
		
		Workflow topLevelWorkflow = parent.getTopLevelWorkflow();
		// Both the lock and the state check use the top-level workflow, so moving an element of a
		// nested workflow is judged by the outermost workflow's state.
		lockObject(topLevelWorkflow);
		PlanningState state = topLevelWorkflow.getState();
		// Any state other than CREATED rejects the move; the message names the element's locator
		// and the current state.
		if (state != PlanningState.CREATED) {
			String msg = "Workflow element " + element.getLocator() + " is in state " + state + " and cannot be moved.";
			RSPException ex = new RSPException(msg, "rsp.message");
			ex.addProperty("message", msg);
			throw ex;			
		}
		
		List<WorkflowElement> elements = parent.getOriginalElementList();
		
		int index = elements.indexOf(element);
		// Example: in [A, B, C], moving C down gives index 2, which is not below size-1 = 2, so
		// moved is false and the list stays as it is; moving B up gives index 1 > 0, so B and A
		// swap to [B, A, C].
		moved = down ? index<elements.size()-1 : index>0;
		if (!down && index>0 ) {
			elements.set(index, elements.get(index-1));
			elements.set(index-1, element);
		} else if (down && index<elements.size()-1) {
			WorkflowElement el = elements.get(index+1);
			elements.set(index+1, element);
			elements.set(index, el);
		}
		
		TransactionThreadLocal.getTransaction().getFilter().update(topLevelWorkflow);
		
		// Persistence here depends only on intrinsic support, with no database-scripts check; a
		// failed update is logged and rethrown as an RSPException naming the command.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().update(parent);
			} catch (Exception e) {
				logger.error(e, e);
				RSPException ex = new RSPException("Persistence operation failed in command " + getClass().getSimpleName(), "rsp.command.persistence.failed");
				ex.addProperty("command", getClass().getSimpleName());
				throw ex;
			}
		}
	}

	public void setDown(boolean down) {
		this.down=down;
	}

	public void setParent(Workflow parent) {
		this.parent=parent;
	}

	public void setElement(WorkflowElement element) {
		this.element=element;
	}

	@Override
	public void undo() {

		List<WorkflowElement> elements = parent.getOriginalElementList();
		
		// After a downward move the element sits one slot later than before, so undo swaps it with
		// index-1; after an upward move it swaps with index+1.
		int index = elements.indexOf(element);
		if (moved && !down && index<elements.size()-1 ) {
			elements.set(index, elements.get(index+1));
			elements.set(index+1, element);
		} else if (moved && down && index>0) {
			WorkflowElement el = elements.get(index-1);
			elements.set(index-1, element);
			elements.set(index, el);
		}
		
		// Failures while persisting the restored order are logged but not rethrown.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().update(parent);
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
	}
}
