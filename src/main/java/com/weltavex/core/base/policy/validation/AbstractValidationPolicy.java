package com.weltavex.core.base.policy.validation;

import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.policy.AbstractPolicy;
import com.weltavex.core.base.policy.ValidationPolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@code AbstractValidationPolicy} provides a skeletal implementation of the <code>ValidationPolicy</code>
 * interface, to minimize the effort required to implement this interface.
 */

public abstract class AbstractValidationPolicy extends AbstractPolicy implements ValidationPolicy
{

	/**
	 * For serialization
	 */
	private static final long serialVersionUID = 1L;

	// Stores the outcome of a validation
	protected List<String> validationResult;

	/**
	 * Constructor
	 */
	public AbstractValidationPolicy()
	{
		// Starts empty, so getValidationDetails returns an empty list before any validation.
		this.validationResult = new ArrayList<String>();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.weltavex.core.base.policy.ValidationPolicy#isValid(java.lang.Object)
	 */
	@Override
	abstract public boolean isValid(Object o);

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.weltavex.core.base.policy.ValidationPolicy#getValidationDetails()
	 */
	@Override
	public List<String> getValidationDetails()
	{
		// Returns the live list, not a copy. Callers see later additions and can modify the list.
		return this.validationResult;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName()
	{
		// Uses the runtime class, so each subclass reports its own name.
		return getClass().getName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getType()
	{
		return "ValidationPolicy";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void validate(IPolicyContainer policyContainer)
	{

	}

}
