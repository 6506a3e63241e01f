/*
 * Navigator that walks the control handler's controllers in iteration order and collects the
 * workflow of each WorkflowController among them.
 */
package com.weltavex.core.control.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.query.navigator.AbstractNavigator;
import com.weltavex.core.control.controller.Controller;
import com.weltavex.core.control.controller.WorkflowController;
import com.weltavex.core.control.handler.ControlHandler;

import java.util.ArrayList;
import java.util.List;

public class AgentToControllingWorkflowsNavigator extends AbstractNavigator<Workflow> {
    
	private static final long serialVersionUID = 1L;

	@Override
    public List<Workflow> perform() {

		List<Workflow> lwo = new ArrayList<Workflow>();
    	
    	ControlHandler ch = RSPContainerHelper.getControlHandler(true);
        for (Controller ctrl : ch.asCollection()) {
        	// Controllers of other kinds are skipped, so the result can be shorter than the
        	// handler's collection or empty.
        	if (ctrl instanceof WorkflowController) {
        		WorkflowController wfc = (WorkflowController)ctrl;
        		lwo.add(wfc.getWorkflow());
        	}
        }
        
        return lwo;
    }
}
