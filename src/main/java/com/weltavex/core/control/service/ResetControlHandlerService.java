/*
 * Clears all workflow controllers and pending commands from the control handler, but only while
 * the handler is not STARTED. In the STARTED state it returns an error result carrying a localized
 * message instead of throwing.
 */
package com.weltavex.core.control.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.control.handler.ControlHandler;
import com.weltavex.core.control.handler.ControlHandlerState;
import com.weltavex.core.i18n.RSPMessages;

public class ResetControlHandlerService extends AbstractService
{
    private static final long serialVersionUID = 1L;


    /**
     * The service takes no argument, and doService ignores the one it is given.
     */
    @Override
    public ServiceArgument getArgumentInstance()
    {
        return null;
    }

    @Override
    public ServiceResult doService(ServiceArgument argument)
    {
        ControlHandler controlHandler = RSPContainerHelper.getControlHandler(true);
        if (controlHandler.getState() == ControlHandlerState.STARTED)
        {
            return SimpleServiceResult.error(RSPMessages.getString("rsp.controlHandler.alreadyStarted"));
        }
        // The transaction is opened before the removals and committed after them, so both removals
        // fall within one transaction.
        RSPTransaction transaction = FeatherliteAgent.getTransaction(this.getClass());
        controlHandler.removeAllController();
        controlHandler.removeAllCommands();
        transaction.commit();
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

}
