package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.ProcessingState;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

/**
 * Command for setting the ProcessingState of a WorkflowElement.
 * <p>
 * This command sets the ProcessingState of the element. After that it adds
 * the top level Workflow as update to the ObjectFilter. 
 * If persistence is set, it saves the Workflow through the WorkflowDAO.
 * <p>
 * For undo, the former state is restored and the Workflow saved again.
 * 
 */
public class SetWorkflowElementProcessingStateCommand extends AbstractCommand {

	/** the changed WorkflowElement */
	protected WorkflowElement element;
	/** the containing workflow */
	protected Workflow workflow;
	/** the new ProcessingState of the WorkflowElement */
	protected ProcessingState processingState;
	/** internal variable containing the former ProcessingState for undo */
	protected ProcessingState formerState;

	/**
	 * Sets the new ProcessingState on the changed WorkflowElement and adds the
	 * containing top level Workflow as update to the ObjectFilter. If 
	 * persistence is set, the Workflow is saved through the WorkflowDAO.
	 * <p>
	 * If the changed WorkflowElement is not set, an RSPException is thrown.
	 * 
	 */
	@Override
	public void doCommand() {
		if (element == null) {
			throw new RSPException(
					"WorkflowElement is null!", "rsp.null", "something",
					"WorkflowElement");
		}

		// Captured before the change so that undo can restore it.
		formerState = element.getProcessingState();
		// Written as given, including null if setProcessingState was never called.
		element.setProcessingState(processingState);
		// Kept in a field so that undo saves the same Workflow.
		workflow = element.getTopLevelWorkflow();
		
		// This command takes no lock before changing the element.
		TransactionThreadLocal.getTransaction().getFilter().update(workflow);

		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			//persistence saving
			try {
				// The DAO's update() is called, not save().
				RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().update(workflow);
			} catch (Exception e) {
				logger.error(e, e);
				RSPException exc;
				exc =
					new RSPException(
								"Persistence operation failed in command "
								+ this.getClass()
									.getSimpleName(), 
								"rsp.command.persistence.failed");
				exc.addProperty("command", this.getClass().getSimpleName());
				throw exc;
			}
		}		
		
	}

	/**
	 * Undo of the SetWorkflowElementProcessingStateCommand. Sets the former
	 * ProcessingState on the changed WorkflowElement and, if persistence is
	 * set, saves the parent Workflow through the WorkflowDAO.
	 */
	@Override
	public void undo() {
		// Requires a prior doCommand; before that, formerState and workflow are null. Undo does
		// not report the Workflow to the filter.
		element.setProcessingState(formerState);
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			//persistence saving
			try {
				RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().update(workflow);
			} catch (Exception e) {
				// Save failures during undo are only logged.
				logger.error(e, e);
			}
		}
	}
	
	/**
	 * Sets the WorkflowElement that will have its ProcessState changed by 
	 * this Command
	 * @param element the WorkflowElement that will have its ProcessState changed by 
	 * this Command
	 */
	public void setElement(WorkflowElement element) {
		this.element = element;
	}
	
	/**
	 * Sets the new Processing State of the changed WorkflowElement
	 * @param processingState the new Processing State of the changed WorkflowElement
	 */
	public void setProcessingState(ProcessingState processingState) {
		this.processingState = processingState;
	}
}// end class SetWorkflowElementProcessingStateCommand
