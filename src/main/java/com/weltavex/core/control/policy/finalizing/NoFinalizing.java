/*
 * Finalizing policy that leaves the workflow untouched and only logs its id.
 */
package com.weltavex.core.control.policy.finalizing;

import com.weltavex.core.base.model.Workflow;

public class NoFinalizing extends AbstractFinalizingPolicy {

	private static final long serialVersionUID = 1L;

	public void finalize(Workflow workflow) {
		logger.info("system is configured to do no finalizing on workflow " + workflow.getId());
	}
}
