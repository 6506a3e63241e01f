/*
 * Base for time-relation policies that names each policy by its runtime class, reports one fixed
 * type string, and lets validate() accept only Workflow containers. The earliest, latest and
 * horizon computations are left to subclasses, since this class is abstract and defines none of
 * them.
 */
package com.weltavex.core.planning.policy.timeRelation;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.policy.AbstractPolicy;
import com.weltavex.core.base.policy.TimeRelation;

import org.apache.log4j.Logger;

public abstract class AbstractTimeRelation extends AbstractPolicy implements TimeRelation {


	private static final long serialVersionUID = 1L;

	@Deprecated
	public static final String TYPE = "TimeRelationPolicy";

	public static final Logger logger = Logger.getLogger(AbstractTimeRelation.class);


	@Override
	public String getName() {

		// Uses the fully qualified class name, so each subclass reports its own name without
		// overriding this method.
		return getClass().getName();
	}



	@Override
	public String getType() {

		return TYPE;
	}


	@Override
	public void validate(IPolicyContainer container) {

		// A null container also fails this instanceof check, so it raises the same exception.
		if (!(container instanceof Workflow)) {

			String errorMsg = getClass().getSimpleName()
					+ " con be configured on Workflow objects only.";
			RSPException ex = new RSPException(errorMsg, "rsp.message");
			ex.addProperty("message", errorMsg);
			throw ex;
		}
	}

}
