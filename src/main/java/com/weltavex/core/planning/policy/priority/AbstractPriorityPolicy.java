/*
 * Base for priority policies: each subclass turns a policy container into a double priority, and
 * this class supplies the shared name, the type string and a carrier check. The name comes from
 * the runtime class, so each subclass reports its own simple class name without overriding
 * getName.
 */
package com.weltavex.core.planning.policy.priority;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.PolicyContainer;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.policy.AbstractPolicy;
import com.weltavex.core.planning.policy.PriorityPolicy;

import org.apache.log4j.Logger;

public abstract class AbstractPriorityPolicy extends AbstractPolicy implements
		PriorityPolicy {
	private static final long serialVersionUID = 1L;
	public static Logger logger = Logger
			.getLogger(AbstractPriorityPolicy.class);

	@Override
	public abstract double getPriority(PolicyContainer wfe);

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	@Override
	public String getType() {
		return "PriorityPolicy";
	}

	/**
	 * Accepts only Order, Workflow or Script carriers. Any other carrier raises an RSPException
	 * whose message names both this policy's class and the rejected carrier's class.
	 */
	@Override
	public void validate(IPolicyContainer policyCarrier) {
		boolean vOrder = policyCarrier instanceof Order;
		boolean vWorkflow = policyCarrier instanceof Workflow;
		boolean vScript = policyCarrier instanceof Script;
		if (!vOrder && !vWorkflow && !vScript) {
			String msg = getClass().getSimpleName()
					+ " cannot be configured on "
					+ policyCarrier.getClass().getSimpleName() + " objects.";
			RSPException exc = new RSPException(msg, "rsp.message");
			exc.addProperty("message", msg);
			throw exc;
		}
	}

}
