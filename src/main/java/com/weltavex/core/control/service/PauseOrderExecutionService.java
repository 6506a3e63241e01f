/*
 * Marks the workflow controllers named in idList as paused, looking each one up in the control
 * handler. Ids without a controller, and controllers whose state is STARTED or later, are skipped
 * silently, and success is returned either way.
 */
package com.weltavex.core.control.service;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.control.controller.WorkflowController;
import com.weltavex.core.control.handler.ControlHandler;

import java.util.Collection;
import java.util.HashSet;

public class PauseOrderExecutionService extends AbstractService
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
            WorkflowController controller = controlHandler.getEntryBy(id);
            // Only controllers in a state ordered before STARTED are paused; for example, one
            // already at STARTED is left as it is and nothing is logged for it.
            if (controller != null && controller.getState().compareTo(PlanningState.STARTED) < 0)
            {
                controller.setPaused(true);
                logger.info(new StringBuilder("Pause Execution of workflow controller ").append(id).toString());
            }
        }
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;
        /**
         * A HashSet, so duplicate ids collapse and the order in which controllers are visited is
         * unspecified.
         */
        public Collection<String> idList = new HashSet<>();
    }
}
