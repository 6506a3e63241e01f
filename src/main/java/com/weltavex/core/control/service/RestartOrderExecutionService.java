/*
 * Clears the paused flag on the workflow controllers named in idList, skipping ids that have no
 * controller, then bumps the control handler once so the change is noticed.
 */
package com.weltavex.core.control.service;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.control.controller.WorkflowController;
import com.weltavex.core.control.handler.ControlHandler;

import java.util.Collection;
import java.util.HashSet;

public class RestartOrderExecutionService extends AbstractService
{
    private static final long serialVersionUID = 1L;


    @Override
    public Argument getArgumentInstance()
    {
        return new Argument();
    }

    @Override
    public ServiceResult doService(ServiceArgument argument)
    {
        Argument arg = (Argument) argument;
        ControlHandler controlHandler = RSPContainerHelper.getControlHandler(true);
        for (String id : arg.idList)
        {
            WorkflowController workflowController = controlHandler.getEntryBy(id);
            if (workflowController != null)
            {
                // Unlike pausing, no state check is made here: every controller that is found gets
                // unpaused.
                workflowController.setPaused(false);
                logger.info(new StringBuilder("Restart execution of workflow controller ").append(id).toString());
            }
        }
        // An event based control handler schedules only on events, so it is told of the change.
        controlHandler.bump();
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;
        /**
         * A set, so each id is handled at most once, in no fixed order.
         */
        public Collection<String> idList = new HashSet<String>();
    }
}
