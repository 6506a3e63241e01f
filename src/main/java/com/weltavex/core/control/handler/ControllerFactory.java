package com.weltavex.core.control.handler;

import com.weltavex.core.control.controller.Controller;

/**
 * Services that creates controllers should implement this interface so that
 * the ControllerHandler gets able to inject the correct controller.<br>
 */
public interface ControllerFactory {
	
	/** workflow specifier for the controllerFactory */
	final String WORKFLOW_CONTROLLER = "WorkflowController";
	/** task specifier for the controllerFactory */
	final String TASK_CONTROLLER = "TaskController";

	/**
	 * <p>
	 * Create a specified controller object.
	 * </p>
	 * 
	 * @param dom - the name of the controller interface which should be created
	 * @return the specified controller as controller interface
	 */
	Controller getController(String dom);

}
