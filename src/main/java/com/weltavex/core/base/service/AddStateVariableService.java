/*
 * Adds a state variable to a resource. doService resolves the root object named by the argument's
 * locator and casts it to Resource. It then puts that resource and the state variable into one
 * command and commits the command in this service's transaction. Callers get the argument from
 * getArgumentInstance, fill its two fields and pass it back to doService.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddStateVariableCommand;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * Creates a Command and then performs the command on the Container
 *
 *
 */
public class AddStateVariableService extends AbstractService {
    private static final long serialVersionUID = 1L;

    @Override
    public Argument getArgumentInstance() {
	return new Argument();
    }

    @Override
    public ServiceResult doService(ServiceArgument arg) {
	Argument argument = (Argument) arg;

	// Only the root object is resolved, with no child lookup, so the cast to Resource fails with
	// ClassCastException when the locator's root is some other kind of object.
	IAgentObject agentObject = FeatherliteAgent.getRootObject(argument.locator);

	AddStateVariableCommand command = new AddStateVariableCommand();
	command.setResource((Resource) agentObject);
	command.setStateVariable(argument.stateVariable);

	RSPTransaction tx = FeatherliteAgent.getTransaction(this);
	tx.addCommand(command);
	tx.commit();
	return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

    /**
     * This is an inner, non-static class, so an instance needs an enclosing service object;
     * getArgumentInstance supplies one.
     */
    public class Argument implements ServiceArgument {

	private static final long serialVersionUID = 1L;
	public StateVariable<?> stateVariable;
	public Locator locator;
    }

}
