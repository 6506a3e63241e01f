package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddPolicyCommand;
import com.weltavex.core.base.command.AddPolicyToScriptCommand;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * {@link com.weltavex.core.base.service.Service} that handles adding a {@link com.weltavex.core.base.policy.Policy} to an object implementing
 * the {@link com.weltavex.core.base.model.ICoreObject} interface, including script objects.
 * 
 *
 */
public class AddPolicyService extends AbstractService {

	private static final long serialVersionUID = 1L;

	/**
	 * @see com.weltavex.core.base.service.Service#doService(com.weltavex.core.base.service.ServiceArgument)
	 */
	@Override
	public ServiceResult doService(ServiceArgument genArg) throws Exception {
		Argument arg = (Argument)genArg;
		Locator locator = arg.locator;
		// The first locator path element picks the command. "Script", the simple class name,
		// selects the script-specific command, and anything else selects the generic ICoreObject
		// command. The path must be non-empty and start with a String, or this line throws.
		if(locator.getPath().get(0).equals(Script.class.getSimpleName())){
			// In this branch the root object must be a Script.
			Script script = (Script)FeatherliteAgent.getRootObject(locator);
			RSPTransaction trans = FeatherliteAgent.getTransaction(this);
			AddPolicyToScriptCommand command = new AddPolicyToScriptCommand();
			command.setScript(script);
			// The key and type are passed through unchanged in both branches.
			command.setKey(arg.key);
			command.setType(arg.type);
			trans.addCommand(command);
			trans.commit();
		} else {
			// In this branch the root object must implement ICoreObject.
			ICoreObject obj = (ICoreObject)FeatherliteAgent.getRootObject(locator);
			RSPTransaction trans = FeatherliteAgent.getTransaction(this);
			AddPolicyCommand command = new AddPolicyCommand();
			command.setCoreObject(obj);
			command.setKey(arg.key);
			command.setType(arg.type);
			trans.addCommand(command);
			trans.commit();
		}
		// Both branches return the same result.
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
	 * Argument class used by instances of the {@link com.weltavex.core.base.service.AddPolicyService} class.
	 * 
	 *
	 */
	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;
		
		/**
		 * The locator object that is used to find the ICoreObject or Script implementation to add the policy to.
		 */
		public Locator locator;
		/**
		 * The key used to register the policy with the target.
		 */
		public String key;
		/**
		 * The string type of the policy.
		 */
		public String type;
	}

}
