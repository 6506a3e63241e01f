package com.weltavex.core.base.policy.validation;

import com.weltavex.core.base.model.PolicyContainer;
import com.weltavex.core.helper.Locator;

import java.util.Collections;

/**
 * Default implementation of a policy container validation policy.
 */
public class DefaultPolicyContainerValidationPolicy extends AbstractPolicyContainerValidationPolicy
{
	/**
	 * For serialization
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a Standard Resource Validation Policy
	 */
	public DefaultPolicyContainerValidationPolicy()
	{
		// An empty green-card set makes every missing template parameter a reported issue.
		super();

		// Structural validation shall be fully performed
		setAllowedMissingStructure(Collections.<Locator> emptySet());
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.weltavex.core.base.policy.validation.AbstractPolicyContainerValidationPolicy#isSemanticValid(com.weltavex.core.base.model.PolicyContainer)
	 */
	@Override
	public boolean isSemanticValid(PolicyContainer policyContainer2)
	{
		// Only the container's own parameters are checked for references. Bounds and management
		// data are not.
		return validateReferences(policyContainer2);
	}
}
