package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddScriptElementCommand;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.ScriptElement;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * {@link com.weltavex.core.base.service.Service} implementation for adding a {@link com.weltavex.core.base.model.ScriptElement} to a {@link com.weltavex.core.base.model.Script} object.
 * 
 * 
 */
public class AddScriptElementService extends AbstractService {
	

	private static final long serialVersionUID = 1L;

	/**
	 * @see com.weltavex.core.base.service.Service#doService(com.weltavex.core.base.service.ServiceArgument)
	 */
	@Override
	public ServiceResult doService(ServiceArgument genArg) throws Exception {
		Argument arg = (Argument)genArg;
		// The parent locator is resolved twice: its root must be a Script, and the child it points
		// to under that root must also be a Script.
		Script parentScript = (Script)FeatherliteAgent.getChildElement((Script)FeatherliteAgent.getRootObject(arg.parentLocator), arg.parentLocator);
		
		RSPTransaction trans = FeatherliteAgent.getTransaction(this);
		// The commit sits in finally, so if building the command throws, the transaction is still
		// committed without that command before the exception propagates.
		try {
			AddScriptElementCommand command = new AddScriptElementCommand();
			command.setScriptElement(arg.scriptElement);
			command.setParentScript(parentScript);
			trans.addCommand(command);
		} finally{
			trans.commit();
		}
		
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	/**
	 * @see com.weltavex.core.base.service.Service#getArgumentInstance()
	 */
	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}
	
	/**
	 * The argument class used by the {@link com.weltavex.core.base.service.AddScriptElementService} class.
	 * 
	 *
	 */
	public class Argument implements ServiceArgument{
		private static final long serialVersionUID = 1L;
		
		/**
		 * The locator of the parent script object.
		 */
		public Locator parentLocator;
		/**
		 * The script element to add.
		 */
		public ScriptElement scriptElement;
	}

}
