/*
 * Collects the agent's element maps for resources, scripts, workflows, orders and calendars into
 * one list, each in a wrapper with a fixed display id. Every map is fetched with the flag false
 * and left out when the helper returns null. The result therefore holds between zero and five
 * wrappers, always in the same relative order.
 */
package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.helper.ElementMapWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigates to the backing Element Maps them self from the agent.
 * 
 * @see AbstractNavigator
 */
public class AgentToElementMapNavigator extends
	AbstractNavigator<ElementMapWrapper<?>> {
    private static final long serialVersionUID = 1L;

    /**
     * Fetch all available ElementMaps.
     * 
     * @return List of wrapped ElementMaps, at most 5
     */
    @Override
    public List<ElementMapWrapper<?>> perform() {
	// The order of the checks below sets the list order: Resources, Scripts, Workflows, Orders,
	// Calendars. For example, with only the script and order maps present the result is [Scripts,
	// Orders].
	List<ElementMapWrapper<?>> retVal = new ArrayList<ElementMapWrapper<?>>();

	// Each map is paired with a null check, so a null map just leaves its wrapper out instead of
	// failing.
	ElementMap rMap = RSPContainerHelper.getResourceMap(false);
	if (rMap != null) {
	    ElementMapWrapper<Resource> w = new ElementMapWrapper<Resource>();
	    w.setElementMap(rMap);
	    // The id is a fixed label chosen here, not a key taken from the map.
	    w.setId("Resources");
	    retVal.add(w);
	}

	ElementMap sMap = RSPContainerHelper.getScriptMap(false);
	if (sMap != null) {
	    ElementMapWrapper<Script> s = new ElementMapWrapper<Script>();
	    s.setElementMap(sMap);
	    s.setId("Scripts");
	    retVal.add(s);
	}

	ElementMap wMap = RSPContainerHelper.getWorkflowMap(false);
	if (wMap != null) {
	    ElementMapWrapper<Workflow> w = new ElementMapWrapper<Workflow>();
	    w.setElementMap(wMap);
	    w.setId("Workflows");
	    retVal.add(w);
	}

	ElementMap oMap = RSPContainerHelper.getOrderMap(false);
	if (oMap != null) {
	    ElementMapWrapper<Order> w = new ElementMapWrapper<Order>();
	    w.setElementMap(oMap);
	    w.setId("Orders");
	    retVal.add(w);
	}

	ElementMap wcMap = RSPContainerHelper.getWorkCalendarMap(false);
	if (wcMap != null) {
	    ElementMapWrapper<WorkCalendar> w = new ElementMapWrapper<WorkCalendar>();
	    w.setElementMap(wcMap);
	    w.setId("Calendars");
	    retVal.add(w);
	}

	return retVal;
    }

}
