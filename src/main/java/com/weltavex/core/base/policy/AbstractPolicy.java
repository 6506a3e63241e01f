/*
 * Skeletal policy base whose verify always returns true, leaving name, type and validation to
 * subclasses; all subclasses share one static log4j logger.
 */
package com.weltavex.core.base.policy;

import com.weltavex.core.base.model.IPolicyContainer;

import org.apache.log4j.Logger;

public abstract class AbstractPolicy implements Policy {

	protected static Logger logger = Logger.getLogger(AbstractPolicy.class);

	private static final long serialVersionUID = 1L;

	public abstract String getName();

	public abstract String getType();

	public abstract void validate(IPolicyContainer container);

	@Override
	public boolean verify() {
		return true;
	}

}
