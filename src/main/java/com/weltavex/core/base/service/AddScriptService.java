package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddScriptCommand;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.transaction.RSPTransaction;

/**
 * {@link com.weltavex.core.base.service.Service} implementation for adding a {@link com.weltavex.core.base.model.Script} to the {@link com.weltavex.core.base.FeatherliteAgent}.
 * 
 *
 */
public class AddScriptService extends AbstractService {
	private static final long serialVersionUID = 1L;

	/**
	 *  @see com.weltavex.core.base.service.Service#getArgumentInstance()
	 */
	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}
	
	
	/**
	 * The argument class used by the {@link com.weltavex.core.base.service.AddScriptService} class.
	 * 
	 * 
	 */
	public class Argument implements ServiceArgument{
		private static final long serialVersionUID = 1L;
		
		/**
		 * The script to add.
		 */
		public Script script;
	}
	/**
	 * @see com.weltavex.core.base.service.Service#doService(com.weltavex.core.base.service.ServiceArgument)
	 */
	@Override
	public ServiceResult doService(ServiceArgument genArg) {
		Argument arg = (Argument)genArg;
		AddScriptCommand command = new AddScriptCommand();
		// The caller supplies the script object itself, with no locator lookup.
		command.setScript(arg.script);
		// The command is queued and committed in the same call.
		RSPTransaction trans = FeatherliteAgent.getTransaction(this);
		trans.addCommand(command);
		trans.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

}
