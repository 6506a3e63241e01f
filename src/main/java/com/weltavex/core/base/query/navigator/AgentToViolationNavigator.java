/*
 * Gathers violations from every ViolationHandler registered with the observer handler. When the
 * configuration flag isMultiSessionEnable is true for this class, each handler's violations are
 * filtered. Only those whose causing object resolves to a resource in the current resource map are
 * kept. A null observer handler yields an empty list, and any other failure is logged and rethrown
 * as an RSPException with key rsp.navigation.error.
 */
package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.handler.ObserverHandler;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.violations.AbstractViolation;
import com.weltavex.core.planning.handler.ViolationHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Navigates to the backing Violations themself from the agent.
 * 
 * @see AbstractNavigator
 */
public class AgentToViolationNavigator extends
				AbstractNavigator<AbstractViolation> {

	private static final long serialVersionUID = 1L;

	@Override
	public List<AbstractViolation> perform() {
		List<AbstractViolation> retVal = new ArrayList<AbstractViolation>();
		try {
			ObserverHandler observerHandler = RSPContainerHelper.getObserverHandler(false);
			// A null observer handler is treated as having no observers, so the result is an empty
			// list rather than an error.
			if (observerHandler != null) {
				List<ViolationHandler> violationHandlers = 
											observerHandler.getObserversOfType(ViolationHandler.class);
				for (ViolationHandler vh : violationHandlers) {
					Collection<AbstractViolation> vs = vh.getElements();
					// The flag is looked up by this class's full name and read again for each
					// handler inside the loop.
					if (RSPConfig.getPropertyBool(this.getClass().getName(), "isMultiSessionEnable", null)) {
						retVal.addAll(getViolationsWithSession(vs));
					} else {
						retVal.addAll(vs);
					}
				}
			}
		} catch (Exception e) {
			logger.error(e, e);
			RSPException nex = new RSPException("Exception in $parent to $child navigation. ", "rsp.navigation.error", e);
			nex.addProperty("parent", "agent");
			nex.addProperty("child", "violation");
			throw nex;
		}
		return retVal;
	}
	
	/**
	 * Keeps only the violations whose causing resource is in the current resource map.
	 */
	private List<AbstractViolation> getViolationsWithSession(Collection<AbstractViolation> vs) {
		// For example, of three violations caused by r1, r2 and r3, with only r1 and r3 in the
		// resource map, two are kept.
		List<AbstractViolation> retVal = new ArrayList<AbstractViolation>();
		ElementMap<Resource> resourceMap = RSPContainerHelper.getResourceMap(true);
		for (AbstractViolation v : vs) {
			try {
				// The causedBy value is resolved through the agent and cast to Resource. If that
				// fails, the exception is logged and only this violation is dropped, so one bad
				// entry does not stop the filter.
				if (resourceMap.containsKey(((Resource) FeatherliteAgent.getAgentObject(v.getCausedBy())).getId())) {
					retVal.add(v);
				}
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
		return retVal;
	}

}
