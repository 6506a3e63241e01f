/*
 * Command that archives one workflow through the ArchivingPolicy attached to it. setWorkflow must
 * be called before doCommand. doCommand logs the workflow, locks it, looks up the policy by name
 * and hands the archiving to that policy. A missing policy and a failing archive are both only
 * logged, so neither ends the command with an exception, and undo does nothing.
 */
package com.weltavex.core.control.command;

import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.policy.Policy;
import com.weltavex.core.control.policy.ArchivingPolicy;

public class ArchiveWorkflowCommand extends AbstractCommand {
	// //////////////////////////////////////////////////////////////////////////////////////////////
	// GLOBALS
	// ///////////

	private Workflow workflow;

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// METHODS
	// /////////////

	/**
	 * sets the workflow to archive
	 * 
	 * @param workflow
	 */
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	@Override
	public void doCommand() {
		logger.info("Archive Workflow: " + workflow.getId() + " / name: " + workflow.getName() + " / type: "
				+ workflow.getType());

		lockObject(workflow);

		// archive workflow
		Policy found = workflow.getPolicyBy("ArchivingPolicy");

		// A policy found under that name but of another type is handled the same as no policy at
		// all.
		if (found != null && found instanceof ArchivingPolicy) {
			ArchivingPolicy archivingPolicy = (ArchivingPolicy) found;
			try {
				archivingPolicy.archive(workflow);
			} catch (Exception e) {
				// Any exception from the policy is logged and swallowed, so the command still
				// completes normally.
				logger.error("Error on archivation!");
				logger.error(e, e);
			}
		} else {
			RSPException exception = new RSPException("No ArchivatorPolicy found! WorkflowId: " 
		    + workflow.getId(),
			"rsp.policy.ArchivatorPolicy.notFound");
			exception.addProperty("workflowId", workflow.getId());
			logger.error(exception, exception);
		}
	}

	@Override
	public void undo() {
	}
}
