package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.WorkCalendar;

import java.util.List;

/**
 * Navigates to the backing WorkCalendars themself from the agent.
 * 
 * @see AbstractNavigator
 */
public class AgentToWorkCalendarNavigator extends
	AbstractNavigator<WorkCalendar> {

    private static final long serialVersionUID = 1L;

    @Override
    public List<WorkCalendar> perform() {
	// Returns the asList result as it is; this method makes no copy.
	return RSPContainerHelper.getWorkCalendarMap(true).asList();
    }

}
