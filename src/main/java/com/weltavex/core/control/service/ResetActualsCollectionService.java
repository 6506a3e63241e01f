/*
 * Resets every state variable named by a list of locators inside one transaction, then notifies
 * observers about each resource owning one of them. Each locator is resolved and checked by
 * validate before its ResetStateVariableCommand is added, so a bad locator throws before commit is
 * ever reached. Parents are gathered in a set, so a resource with several reset variables is
 * reported once. Observers are only told when an observer handler is available.
 */
package com.weltavex.core.control.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.handler.ObserverHandler;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.control.command.ResetStateVariableCommand;
import com.weltavex.core.helper.Locator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ResetActualsCollectionService extends AbstractService
{
    private static final long serialVersionUID = 1L;


    public ServiceResult doService(ServiceArgument argument) throws Exception
    {
        Argument arg = (Argument) argument;
        List<Locator> stateVariableLocators = arg.stateVariableLocators;
        Set<Resource> affectedResources = new HashSet<>();
        RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
        for (Locator locator : stateVariableLocators)
        {
            IAgentObject object = FeatherliteAgent.getChildElement(locator);
            StateVariable<?> stateVariable = validate(object, locator);
            // create command
            ResetStateVariableCommand command = new ResetStateVariableCommand();
            command.setVariable(stateVariable);
            transaction.addCommand(command);
            // getParent yields the Resource that owns the variable, which is what the observer
            // update below reports.
            affectedResources.add(stateVariable.getParent());
        }
        transaction.commit();
        // Inform clients
        ObserverHandler observerHandler = RSPContainerHelper.getObserverHandler(false);
        if (observerHandler != null)
        {
            observerHandler.updateAll(Resource.class.getName(),
                    new ArrayList<Resource>(affectedResources));
        }
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

    /**
     * Returns the object cast to StateVariable or throws; each failure is logged at error level
     * before being thrown, with one message key for a null reference and another for an object
     * that is not a state variable.
     */
    private StateVariable<?> validate(IAgentObject object, Locator locator)
    {
        // The instanceof test is also false for null, so the outer condition covers both failures
        // and the inner branch tells them apart.
        if (object == null || !(object instanceof StateVariable))
        {
            if (object == null)
            {
                RSPException ex =
                        new RSPException(new StringBuilder()
                                .append("The object referenced by Locator ").append(locator.toString())
                                .append(" is null!").toString(),
                                "datamodel.locator.nullreference", "locator", locator.toString());
                logger.error(ex, ex);
                throw ex;
            }
            else
            {
                RSPException ex =
                        new RSPException(new StringBuilder().append("Locator ").append(locator.toString())
                                .append(" is not of a state variable, as is expected for this service.")
                                .toString(), "rsp.statevariable.resetActualBounds", "locator",
                                locator.toString());
                logger.error(ex, ex);
                throw ex;
            }
        }
        return (StateVariable<?>) object;
    }

    public Argument getArgumentInstance()
    {
        return new Argument();
    }

    /*
     * Argument class
     */
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;

        /**
         * Locators are processed in list order, and a duplicate locator adds one more reset
         * command.
         */
        public List<Locator> stateVariableLocators = new LinkedList<>();
    }
}
