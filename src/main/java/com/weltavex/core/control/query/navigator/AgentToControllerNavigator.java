/*
 * Navigator that returns every controller held by the container's control handler, in a new
 * ArrayList, so changes to the returned list do not reach the handler's collection.
 */
package com.weltavex.core.control.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.query.navigator.AbstractNavigator;
import com.weltavex.core.control.controller.WorkflowController;
import com.weltavex.core.control.handler.ControlHandler;

import java.util.ArrayList;
import java.util.List;

public class AgentToControllerNavigator extends AbstractNavigator<WorkflowController> {

	private static final long serialVersionUID = 1L;

	@Override
	public List<WorkflowController> perform() {
		ControlHandler ch = RSPContainerHelper.getControlHandler(true);
		return new ArrayList<WorkflowController>(ch.asCollection());
	}
}
