package com.weltavex.core.control.policy.confirmation;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Resource;

/**
 * The class NoConfirmation is used for testing and in scenarios where
 * confirmation should be done by other components
 */
public class NoConfirmation extends AbstractConfirmation {

	private static final long serialVersionUID = 1L;

	/**
	 * This policy can be used on resources only.
	 * 
	 * @param container
	 *            the container holding this policy
	 */
	public void validate(IPolicyContainer container) {
		// Any other container is rejected, including null, since instanceof is false for null. The
		// text is also stored under "message".
		if (! (container instanceof Resource)) {
			String infoString = this.getClass().getSimpleName()
					+ " can be configured on Resource objects only.";
			RSPException exception = new RSPException(infoString, "rsp.message");
			exception.addProperty("message", infoString);
			throw exception;
		}
	}
}
