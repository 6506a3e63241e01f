/*
 * Starts control of a workflow that has not yet passed PLANNED. It binds a WorkflowController from
 * the factory to the workflow, stamps the workflow with a date obtained from the control handler,
 * and registers the controller with that handler. The workflow is locked first. Any failure during
 * setup is logged and rethrown as an RSPException carrying the class, the action and the workflow
 * id.
 */
package com.weltavex.core.control.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.control.controller.WorkflowController;
import com.weltavex.core.control.handler.ControlHandler;
import com.weltavex.core.control.handler.RSPControllerFactory;

public class ExecuteWorkflowCommand extends AbstractCommand {
	
	/**
	 * Must be set through setWorkflow before doCommand, which dereferences it directly.
	 */
	protected Workflow workflow;
	
	public void doCommand() {
		this.lockObject(this.workflow);
		
		try {
			// A workflow whose state is declared after PLANNED only produces a warning; the
			// command returns normally and registers nothing.
			if (this.workflow.getState().compareTo(PlanningState.PLANNED)>0) {
				String msg = "The state of "+this.workflow.getLocator().toString()+" is beyond PLANNED and cannot be executed.";
				logger.warn(msg);
			} else {
				String controllerName= this.workflow.getId();
		        WorkflowController controller = (WorkflowController)RSPControllerFactory.getInstance().getController("WorkflowController");
		        ControlHandler ctlHdl= RSPContainerHelper.getControlHandler(true);
		        // The date is read before the controller is configured and is written to the
		        // workflow before initialize and addEntry run.
		        long endTime = ctlHdl.getWorkflowDate(this.workflow);
		        controller.setId(controllerName);
		        controller.setWorkflow(this.workflow);
		        this.workflow.setDate(endTime);
		        controller.initialize();
		        ctlHdl.addEntry(controller);
			}
		} catch (Exception ex) {
			logger.error(ex,ex);
			RSPException ex1 = new RSPException("Exception in $class while $action workflow with id $workflowId","rsp.workflow.actionError");
			ex1.addProperty("class",this.getClass().toString());
			ex1.addProperty("action","control");
			ex1.addProperty("workflowId",this.workflow.getId());
			throw ex1;
		}
	}
	
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}


	public void undo() {
		logger.warn("this command cannot be undone");
	}
}
