/*
 * Renames a script's objectives. The locator gives the root script and the DescriptiveObjectives
 * within it. A SetScriptObjectiveFieldsCommand carrying the new name is committed through the
 * service's transaction. Unlike SetScriptFieldsService, the change goes through a command here,
 * and this service makes no DAO or observer call.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.SetScriptObjectiveFieldsCommand;
import com.weltavex.core.base.model.DescriptiveObjectives;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

public class SetScriptObjectivesFieldsService extends AbstractService{

	private static final long serialVersionUID = 1L;
	

	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {
		
		Argument			argument;
		DescriptiveObjectives 	scriptObjective;
		Script					script;
		
		RSPTransaction			transaction;
		SetScriptObjectiveFieldsCommand	command;
		
		argument	= (Argument) arg;
		script	= FeatherliteAgent.getRootObject(argument.locator);
		scriptObjective	= FeatherliteAgent.getChildElement(script, argument.locator);

		// Fetched before the command is built; what matters is only that addCommand runs before
		// commit.
		transaction	= FeatherliteAgent.getTransaction(this);
		    
		command	= new SetScriptObjectiveFieldsCommand();
		// name is passed as given, null included.
		command.setName(argument.name);
	
		command.setObjectives(scriptObjective);
	
		transaction.addCommand(command);
	
		transaction.commit();
	
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}
	
	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;
		
		public Locator locator;
		public String name;

	}

}
