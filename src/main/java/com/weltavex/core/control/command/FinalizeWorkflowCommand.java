/*
 * Runs the workflow's FinalizingPolicy after locking the workflow. Errors are only logged: a
 * failure inside the policy, or a missing or differently typed policy, never reaches the caller.
 */
package com.weltavex.core.control.command;

import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.policy.Policy;
import com.weltavex.core.control.policy.FinalizingPolicy;

/**
 * Command executes a <code>FinalizingPolicy</code>, if it exists, of a specified <code>Workflow</code>
 */
public class FinalizeWorkflowCommand extends AbstractCommand {
	
	protected Workflow workflow;
	
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}
	
	
	public void doCommand() {
		logger.info("Finalize Workflow: "+this.workflow.getId() +" / name: "+this.workflow.getName() +" / type: "+this.workflow.getType());
		
		lockObject(this.workflow);
		
		// A policy stored under this name that is not a FinalizingPolicy is handled the same as a
		// missing one.
		Policy pol = this.workflow.getPolicyBy("FinalizingPolicy");
		if ((pol != null) && (pol instanceof FinalizingPolicy)) {
			try {
				((FinalizingPolicy)pol).finalize(this.workflow);
			} catch (Exception ex) {
				logger.error("Error on finalizing!");
				logger.error(ex,ex);
			}
		} else {
			// The exception is built only so it can be logged with its message key and workflow
			// id; it is not thrown.
			RSPException ex2 = new RSPException("No FinalizingPolicy found! WorkflowId: "+this.workflow.getId(),"rsp.policy.FinalizingPolicy.notFound");
			ex2.addProperty("workflowId",this.workflow.getId());
			logger.error(ex2,ex2);
		}
	}
	
	
	public void undo() {
		logger.warn("cannot be undone consistently.");
	}
}
