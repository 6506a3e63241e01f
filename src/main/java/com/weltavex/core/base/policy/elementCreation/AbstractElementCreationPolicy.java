package com.weltavex.core.base.policy.elementCreation;

import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.policy.AbstractPolicy;
import com.weltavex.core.base.policy.ElementCreationPolicy;

/**
 * Base for policies that add elements of a given type to scripts. The name is the simple class name, the type is the element-creation key
 * and every container is accepted.
 */
public abstract class AbstractElementCreationPolicy extends AbstractPolicy implements ElementCreationPolicy<Script> {

	private static final long serialVersionUID = 1L;

	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public String getType() {
		return ElementCreationPolicy.POLICY_KEY;
	}

	@Override
	public void validate(final IPolicyContainer policyContainer) {

	}
}
