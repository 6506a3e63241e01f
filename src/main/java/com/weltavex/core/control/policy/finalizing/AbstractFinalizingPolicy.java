/*
 * Base for finalizing policies on a Workflow. Subclasses supply finalize, and the shared code
 * gives the full class name as the policy name and a fixed type string, and rejects any container
 * that is not a Workflow.
 */
package com.weltavex.core.control.policy.finalizing;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.policy.AbstractPolicy;
import com.weltavex.core.control.policy.FinalizingPolicy;

import org.apache.log4j.Logger;

public abstract class AbstractFinalizingPolicy extends AbstractPolicy implements FinalizingPolicy {

	private static final long serialVersionUID = 1L;

	protected final static Logger logger = Logger.getLogger(AbstractFinalizingPolicy.class);

	public abstract void finalize(Workflow workflow);
	
	public String getName() {
		return getClass().getName();
	}

	public String getType() {
		return "FinalizingPolicy";
	}
	
	/**
	 * Throws an RSPException, with the message also stored as a property, for any other container
	 * type and for null, since instanceof is false for null.
	 */
	public void validate(IPolicyContainer ipc) {
		if (!(ipc instanceof Workflow)) {
			String msg = getClass().getSimpleName() + " con be configured on Workflow objects only.";
			RSPException rspex = new RSPException(msg, "rsp.message");
			rspex.addProperty("message", msg);
			throw rspex;
		}
	}
}
