package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.SetStateVariableFieldsCommand;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * to set the name, unit of measurement, interpretation and hidden flag of a state
 *
 */
public class SetStateVariableFieldsService extends AbstractService {
	private static final long serialVersionUID = 1L;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {
		Argument argument = (Argument) serviceArgument;

		Resource rootObject = (Resource) FeatherliteAgent.getRootObject(argument.locator);
		
		// The state id is read from the fourth path element (index 3), while the id service reads
		// index 2 and the value service the last element. Locators passed here need at least four
		// elements.
		String id = argument.locator.getPath().get(3);
		
		StateVariable targetState = rootObject.getStateVariableBy(id);
		
		SetStateVariableFieldsCommand command = new SetStateVariableFieldsCommand();
		command.setStateVariable(targetState);
		command.setName(argument.name);
		command.setUom(argument.uom);
		command.setInterpretation(argument.interpretation);
		// hidden is a primitive defaulting to false, so an argument that leaves it unset always
		// clears the flag.
		command.setHidden(argument.hidden);
		
		RSPTransaction t = FeatherliteAgent.getTransaction(this);
		t.addCommand(command);
		t.commit();

		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;
		/**
		 * the locator of the state
		 */
		public Locator locator;
		/**
		 * the name of this state variable
		 */
		public String name;
		/**
		 * the unit of measurement
		 */
		public String uom;
		/**
		 * the interpretation label to be set for display of the values of this state variable
		 */
		public String interpretation;
		/**
		 * the hidden property of this state variable. default is false
		 */
		public boolean hidden = false;
	}

}
