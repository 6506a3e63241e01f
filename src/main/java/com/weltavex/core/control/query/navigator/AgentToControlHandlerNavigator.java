/*
 * Navigator whose result is always a one-element list holding the container's control handler,
 * fetched with the flag true; the list is sized for that single entry.
 */
package com.weltavex.core.control.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.query.navigator.AbstractNavigator;
import com.weltavex.core.control.handler.ControlHandler;

import java.util.ArrayList;
import java.util.List;

public class AgentToControlHandlerNavigator extends AbstractNavigator<ControlHandler> {
    
	private static final long serialVersionUID = 1L;

	@Override
    public List<ControlHandler> perform() {
        List<ControlHandler> la = new ArrayList<ControlHandler>(1);
        ControlHandler cha = RSPContainerHelper.getControlHandler(true);
        la.add(cha);
        return la;
    }
}
