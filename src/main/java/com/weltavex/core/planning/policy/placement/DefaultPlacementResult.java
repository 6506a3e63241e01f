/*
 * Holds the outcome of one placement attempt. The status and message are fixed when the object is
 * built. The start, end, quantity, policy and resource are filled in afterwards through the
 * setters, and stay 0, 0.0 or null until then.
 */
package com.weltavex.core.planning.policy.placement;

import com.weltavex.core.base.model.Resource;
import com.weltavex.core.planning.policy.PlacementPolicy;
import com.weltavex.core.planning.policy.PlacementResult;

/**
 * The plain placement result: a status code with an optional message, and the start, end and
 * quantity of the placement together with the policy and resource that produced it.
 */
public class DefaultPlacementResult implements PlacementResult {
	private static final long serialVersionUID = 1L;

	private final int status;

	private final String message;

	private long start;

	private long end;

	private double quantity;

	private PlacementPolicy policy;

	private Resource resource;

	/**
	 * Leaves the message null, which toString prints as "null".
	 */
	public DefaultPlacementResult(int status) {
		this(status, null);
	}

	public DefaultPlacementResult(int status, String message) {
		this.status = status;
		this.message = message;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public long getStart() {
		return start;
	}

	@Override
	public void setStart(long start) {
		this.start = start;
	}

	@Override
	public long getEnd() {
		return end;
	}

	@Override
	public void setEnd(long end) {
		this.end = end;
	}

	@Override
	public double getQuantity() {
		return quantity;
	}

	@Override
	public void setQuantity(double qty) {
		this.quantity = qty;
	}

	@Override
	public PlacementPolicy getPolicy() {
		return policy;
	}

	@Override
	public void setPolicy(PlacementPolicy policy) {
		this.policy = policy;
	}

	@Override
	public Resource getResource() {
		return resource;
	}

	@Override
	public void setResource(Resource resource) {
		this.resource = resource;
	}

	@Override
	public String toString() {
		// Prints only the resource id, and null when no resource is set. The policy is left out.
		return getClass().getSimpleName() + " [status=" + status + ", message=" + message
				+ ", start=" + start + ", end=" + end + ", quantity=" + quantity
				+ ", resource=" + (resource == null ? null : resource.getId()) + "]";
	}
}
