/*
 * Resolves a locator to a resource and one of its state variables, queues a SetActualMinCommand
 * carrying the requested target value in this service's transaction, commits it, then notifies
 * observers of the changed resource. The locator is used twice: as a whole it finds the root
 * resource, and its last path element names the state variable on that resource. If either lookup
 * fails, an RSPException is thrown before any command is queued, so nothing is committed.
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
import com.weltavex.core.control.command.SetActualMinCommand;
import com.weltavex.core.helper.Locator;

import java.util.List;

/**
 * Sets the ActualMin of a {@link StateVariable}.
 * 
 */
public class SetActualMinStateService extends AbstractService
{
	private static final long serialVersionUID = 1L;

	@Override
	public Argument getArgumentInstance()
	{
		return new Argument();
	}

	public ServiceResult doService(ServiceArgument serviceArgument)
	{
		// The cast expects the Argument built by getArgumentInstance; any other ServiceArgument
		// type throws ClassCastException here.
		Argument argument = (Argument) serviceArgument;

		Resource resource = (Resource) FeatherliteAgent.getRootObject(argument.locator);
		if (resource == null)
		{
			throw new RSPException("Resource " + argument.locator + " does not exist", "rsp.notExistWithId", "something",
					"Resource", "id", argument.locator.toString());
		}

		List<String> statePath = argument.locator.getPath();
		// The last path element is the state variable id, so the path must hold at least one
		// element; for a path ending in "speed", the variable "speed" is looked up on the
		// resource.
		StateVariable stateVar = (StateVariable) resource.getStateVariableBy(statePath.get(statePath.size() - 1));
		if (stateVar == null)
		{
			RSPException exception = new RSPException("$state with id $stateId on resource $resourceId does not exist",
					"rsp.state.notExistOnResource");
			exception.addProperty("state", "FloatState");
			exception.addProperty("stateId",argument.locator.toString());
			exception.addProperty("resourceId",resource.getLocator().toString());
			throw exception;
		}

		SetActualMinCommand command = new SetActualMinCommand();
		command.setStateVariable(stateVar);
		command.setTargetValue(argument.targetValue);

		RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		transaction.addCommand(command);
		// The command takes effect only through this commit, and observers are told about the
		// resource only after the commit returns.
		transaction.commit();

		// The handler is fetched with false and may be null, in which case the update is simply
		// not broadcast.
		ObserverHandler observerHandler = RSPContainerHelper.getObserverHandler(false);
		if (observerHandler != null)
		{
			observerHandler.update(Resource.class.getName(), resource);
		}
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	/**
	 * Both fields are read directly by doService; locator must be set, while targetValue is handed
	 * to the command as given.
	 */
	public class Argument implements ServiceArgument
	{
		private static final long serialVersionUID = 1L;
		public Locator locator;
		public StateValue<?> targetValue;
	}
}
