package com.weltavex.core.base.policy.validation;

/**
 * A validation policy that accepts every object.
 */

public class NoValidation extends AbstractValidationPolicy
{

	/**
	 * For serialization
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.weltavex.core.base.policy.ValidationPolicy#isValid(java.lang.Object)
	 */
	@Override
	public boolean isValid(Object o)
	{
		// This never adds to the details, so getValidationDetails stays empty.
		return true;
	}

}
