/*
 * Sets a new actual maximum on one state variable of a resource and then notifies observers of
 * that resource. The locator's root object must be a resource, and the last element of its path is
 * the id of the state variable looked up on it. A missing resource and a missing variable each
 * raise an RSPException with its own message key. Otherwise a SetActualMaxCommand with the target
 * value is committed in its own transaction before observers are updated.
 */
package com.weltavex.core.control.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.handler.ObserverHandler;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.StateValue;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.control.command.SetActualMaxCommand;
import com.weltavex.core.helper.Locator;

import java.util.List;

public class SetActualMaxStateService extends AbstractService
{
    private static final long serialVersionUID = 1L;


    @Override
    public Argument getArgumentInstance()
    {
        return new Argument();
    }

    public ServiceResult doService(ServiceArgument argument)
    {
        Argument arg = (Argument) argument;
        Resource resource = (Resource) FeatherliteAgent.getRootObject(arg.locator);
        if (resource == null)
        {
            throw new RSPException(new StringBuilder("Resource ").append(arg.locator).append(" does not exist")
                    .toString(), "rsp.notExistWithId", "something", "Resource", "id", arg.locator.toString());
        }
        final List<String> path = arg.locator.getPath();
        // Only the last path segment is taken as the variable id; the earlier segments are not
        // read here.
        StateVariable<?> state = resource.getStateVariableBy(path.get(path.size() - 1));
        if (state == null)
        {
            RSPException ex =
                    new RSPException("$state with id $stateId on resource $resourceId does not exist",
                            "rsp.state.notExistOnResource");
            // The state property is the fixed text FloatState, whatever the variable's actual
            // type.
            ex.addProperty("state", "FloatState");
            ex.addProperty("stateId", arg.locator.toString());
            ex.addProperty("resourceId", resource.getLocator().toString());
            throw ex;
        }
        SetActualMaxCommand cmd = new SetActualMaxCommand();
        cmd.setStateVariable(state);
        cmd.setTargetValue(arg.targetValue);
        RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
        transaction.addCommand(cmd);
        transaction.commit();
        // Observers are notified only after the commit, and only when a handler is returned; a
        // null handler is allowed for here.
        ObserverHandler observerHandler = RSPContainerHelper.getObserverHandler(false);
        if (observerHandler != null)
        {
            observerHandler.update(Resource.class.getName(), resource);
        }
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;
        /**
         * targetValue is handed to the command unchanged.
         */
        public StateValue<?> targetValue;
        public Locator locator;
    }
}
