/*
 * Ranks orders by date so that a later date gives a larger priority value, and only Order carriers
 * pass validation.
 */
package com.weltavex.core.planning.policy.priority;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.PolicyContainer;

public class OrderByLaterDatePriority extends AbstractPriorityPolicy {
	private static final long serialVersionUID = 1L;

	@Override
	public double getPriority(PolicyContainer _pc) {
		Order order = (Order) _pc;
		// The two negations cancel, so the result is the date itself: dates 100 and 200 give 100
		// and 200.
		return -(-order.getDate());
	}

	@Override
	public void validate(IPolicyContainer policyCarrier) {
		// Replaces the base check without calling it, and accepts only Order carriers, which the
		// cast in getPriority relies on.
		if (!(policyCarrier instanceof Order)) {
			String msg = getClass().getSimpleName()
					+ " cannot be configured on "
					+ policyCarrier.getClass().getSimpleName()
					+ " objects but on orders only.";
			RSPException exc = new RSPException(msg, "rsp.message");
			exc.addProperty("message", msg);
			throw exc;
		}
	}

}
