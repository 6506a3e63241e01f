/*
 * Reads a container's priority from its parameter with id "priority", accepting a float or an
 * integer parameter and widening either to double. validate checks when the policy is configured
 * that the parameter exists, and getPriority raises the same parameterNotFound error when it finds
 * no numeric value.
 */
package com.weltavex.core.planning.policy.priority;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.PolicyContainer;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.IntegerParameter;
import com.weltavex.core.base.model.parameter.Parameter;

public class ByParameterPriority extends AbstractPriorityPolicy {
	private static final long serialVersionUID = 1L;
	public static final String PRIORITY = "priority";

	@Override
	public double getPriority(PolicyContainer wfe) {
		if (logger.isDebugEnabled())
			logger.debug("called");
		// A parameter of any other class, or no parameter at all, falls through to the exception
		// below, so an integer value 3 yields 3.0 but other parameter classes fail.
		Parameter paramPriority = wfe.getParameterBy(PRIORITY);
		if (paramPriority instanceof FloatParameter)
			return ((FloatParameter) paramPriority).getValue();
		if (paramPriority instanceof IntegerParameter)
			return ((IntegerParameter) paramPriority).getValue();
		RSPException exc = new RSPException(
				"Parameter with id priority is null",
				"datamodel.parameterNotFound");
		exc.addProperty("key", PRIORITY);
		exc.addProperty("className", wfe.getClass().getSimpleName());
		exc.addProperty("id", wfe.getLocator().toString());
		throw exc;
	}

	/**
	 * Checks that the policy container has a parameter with id priority
	 */
	@Override
	public void validate(IPolicyContainer policyCarrier) {
		super.validate(policyCarrier);
		// The cast to ParameterizedElement follows super.validate, which has already limited the
		// carrier to Order, Workflow or Script. This check tests only that the parameter is
		// present, not its class, so a non-numeric parameter passes here and fails later in
		// getPriority.
		Parameter paramPriority = ((ParameterizedElement) policyCarrier).getParameterBy(PRIORITY);
		if (paramPriority == null) {
			RSPException exc = new RSPException(
					"Parameter with id priority is null",
					"datamodel.parameterNotFound");
			exc.addProperty("key", PRIORITY);
			exc.addProperty("className", policyCarrier.getClass().getSimpleName());
			exc.addProperty("id", policyCarrier.getLocator().toString());
			throw exc;
		}
	}
}
