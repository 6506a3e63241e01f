/*
 * Sets one parameter on a parameterized element. The locator's root is resolved as a policy
 * container, and the element is then found inside it. Every argument field is copied onto one
 * SetParameterCommand, which is committed through the service's transaction.
 * SetParameterCollectionService does the same for many entries in a single commit.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.SetParameterCommand;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.PolicyContainer;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

public	class SetParameterService extends AbstractService {

	private static final long serialVersionUID = 1L;

	public class Argument implements ServiceArgument {
		
		private static final long serialVersionUID = 1L;

		public Locator				locator;
		public String				parameterId;
		public String				parameterName;
		/**
		 * Untyped Object, passed to the command with no conversion in this service.
		 */
		public Object				parameterValue;
		public String				uom;
		public String				interpretation;
		/**
		 * sortIndex and isHidden are boxed, so either may be null and is passed on as is.
		 */
		public Integer				sortIndex;
		public Boolean				isHidden;
	}

	@Override
	public	Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public	ServiceResult	doService(ServiceArgument arg) {
		Argument				argument = (Argument) arg;
		PolicyContainer			policyContainer = FeatherliteAgent.getRootObject(argument.locator);
		ParameterizedElement	parameterizedElement = FeatherliteAgent.getChildElement(policyContainer, argument.locator);
		SetParameterCommand		command = new SetParameterCommand();

		command.setElement(parameterizedElement);
		command.setParameterId(argument.parameterId);
		command.setParameterName(argument.parameterName);
		command.setParameterValue(argument.parameterValue);
		command.setUom(argument.uom);
		command.setInterpretation(argument.interpretation);
		command.setSortIndex(argument.sortIndex);
		command.setHidden(argument.isHidden);

		// The transaction is needed only once the command is fully built; addCommand must come
		// before commit.
		RSPTransaction	transaction = FeatherliteAgent.getTransaction(this);
		transaction.addCommand(command);
		transaction.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}
}
