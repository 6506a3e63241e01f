/*
 * Element creation policy that supports no types: getTypes returns an empty array, and
 * addElementBy rejects every type with a typeNotSupported RSPException that carries the type and
 * this class's simple name.
 */
package com.weltavex.core.base.policy.elementCreation;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Script;

public class NoElementCreation extends AbstractElementCreationPolicy {

	private static final long serialVersionUID = 1L;
	/**
	 * Every caller receives this one shared empty array.
	 */
	private static final String[] types = new String[] {};

	@Override
	public void addElementBy(final String type, final Script target) {
		final RSPException re = new RSPException("Type " + type + " is not supported by this policy.",
				"datamodel.typeNotSupported");
		re.addProperty("type", type);
		re.addProperty("className", this.getClass().getSimpleName());
		throw re;
	}

	@Override
	public String[] getTypes() {
		return types;
	}
}
