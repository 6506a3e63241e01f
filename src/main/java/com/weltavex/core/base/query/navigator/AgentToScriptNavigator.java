/*
 * Returns every script in the agent's script map as a new list and turns any failure during lookup
 * or copying into an RSPException.
 */
package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Script;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigates to the backing Scripts themself from the agent.
 * 
 * @see AbstractNavigator
 */
public class AgentToScriptNavigator extends AbstractNavigator<Script> {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public List<Script> perform() {
	try {
	    ElementMap scriptMap = RSPContainerHelper.getScriptMap(true);
	    List<Script> newlist = scriptMap.asList();
	    // The copy lets callers modify the result without changing the list that asList returned.
	    return new ArrayList<Script>(newlist);
	} catch (Exception e) {
	    // The error is logged before it is rethrown, wrapped under key rsp.navigation.error. The
	    // $parent and $child placeholders in the message correspond to the properties "agent" and
	    // "script" added below.
	    logger.error(e, e);
	    RSPException nex = new RSPException(
		    "Exception in $parent to $child navigation. ",
		    "rsp.navigation.error", e);
	    nex.addProperty("parent", "agent");
	    nex.addProperty("child", "script");
	    throw nex;
	}

    }

}
