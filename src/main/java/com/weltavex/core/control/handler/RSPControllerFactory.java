/*
 * Singleton factory that picks a controller class for the key "TaskController" or
 * "WorkflowController" from the concrete type of the container's ControlHandler. A
 * DefaultControlHandler gets the TimerBased or Default controller, an EventBasedControlHandler the
 * InitAndRegister one, and a SimplePlanBasedControlHandler the PlanBased one. Any other key, or
 * any other handler type, raises an RSPException.
 */
package com.weltavex.core.control.handler;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.control.controller.Controller;
import com.weltavex.core.control.controller.DefaultWorkflowController;
import com.weltavex.core.control.controller.InitAndRegisterTaskController;
import com.weltavex.core.control.controller.InitAndRegisterWorkflowController;
import com.weltavex.core.control.controller.PlanBasedTaskController;
import com.weltavex.core.control.controller.PlanBasedWorkflowController;
import com.weltavex.core.control.controller.TimerBasedTaskController;

public class RSPControllerFactory implements ControllerFactory
{
    /**
     * Created eagerly when the class is initialized, so getInstance() always returns this one
     * object.
     */
    private static final RSPControllerFactory instance = new RSPControllerFactory();

    public static RSPControllerFactory getInstance()
    {
        return instance;
    }

    @Override
    public Controller getController(String key)
    {
        // The handler is looked up on every call, so the controller returned follows whichever
        // handler the container holds at that moment.
        ControlHandler controlHandler = RSPContainerHelper.getControlHandler(true);

        // key.equals is called on the argument, so a null key throws NullPointerException rather
        // than the RSPException below.
        if (key.equals("TaskController"))
        {
            // The instanceof tests run in this order, so a handler that is a subtype of more than
            // one listed class gets the first match.
            if (controlHandler instanceof DefaultControlHandler)
                return new TimerBasedTaskController();
            else if (controlHandler instanceof EventBasedControlHandler)
                return new InitAndRegisterTaskController();
            else if (controlHandler instanceof SimplePlanBasedControlHandler)
                return new PlanBasedTaskController();

            // The same text becomes both the exception's message and its "message" property, next
            // to the "rsp.message" argument.
            String exMessage = "Unknown 'ControlHandler' instance " + controlHandler;
            RSPException exception = new RSPException("Unknown 'ControlHandler' instance " + controlHandler, "rsp.message");
            exception.addProperty("message", exMessage);
            throw exception;
        }
        else if (key.equals("WorkflowController"))
        {
            if (controlHandler instanceof DefaultControlHandler)
                return new DefaultWorkflowController();
            else if (controlHandler instanceof EventBasedControlHandler)
                return new InitAndRegisterWorkflowController();
            else if (controlHandler instanceof SimplePlanBasedControlHandler)
                return new PlanBasedWorkflowController();

            String exMessage = "Unknown 'ControlHandler' instance " + controlHandler;
            RSPException exception = new RSPException("Unknown 'ControlHandler' instance " + controlHandler, "rsp.message");
            exception.addProperty("message", exMessage);
            throw exception;
        }

        // Reached only when the key matches neither name; a matching key either returns or throws
        // inside its branch.
        String exMessage = "Unknown key value " + key;
        RSPException exception = new RSPException("Unknown key value " + key, "rsp.message");
        exception.addProperty("message", exMessage);
        throw exception;
    }
}
