/*
 * Renames a parameterized element. The locator resolves a root core object and then the element
 * within it. A missing element raises an RSPException keyed by the locator's string form.
 * Otherwise a SetParameterizedElementFieldsCommand carrying the new name is committed through the
 * service's transaction.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.SetParameterizedElementFieldsCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

public class SetParameterizedElementFieldsService extends AbstractService{

	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument argument) throws Exception {
		
		Argument 	arg = (Argument) argument;
		ICoreObject root = FeatherliteAgent.getRootObject(arg.locator);
		ParameterizedElement element = FeatherliteAgent.getChildElement(root, arg.locator);
		
		// Only the child lookup result is checked for null before the command is built.
		if(element == null){
			
			RSPException e = new RSPException("Lookup failed for $className with key $key", "datamodel.agentObjectNotFound");
			e.addProperty("className", "ParameterizedElement");
			// This argument has no id field, so the locator's string form identifies the missing
			// element.
			e.addProperty("key", arg.locator.toString());
			throw e;
		}
		
		SetParameterizedElementFieldsCommand command = new SetParameterizedElementFieldsCommand();
		command.setElement(element);
		// name is passed as given, null included.
		command.setName(arg.name);
		
		RSPTransaction	transaction = FeatherliteAgent.getTransaction(this);
		transaction.addCommand(command);
		
		transaction.commit();
		
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}
	
	public class Argument implements ServiceArgument{

		private static final long serialVersionUID = 1L;
		
		public Locator locator;
		public String name;
	}
}
