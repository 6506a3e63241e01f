package com.weltavex.core.base.service;

import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.policy.ElementCreationPolicy;

/**
 * {@link com.weltavex.core.base.service.Service} implementation to add a {@link com.weltavex.core.base.model.ScriptElement} constrained by an element
 * creation scenario where the type of the {@link com.weltavex.core.base.model.ScriptElement} is specified as a string value.
 * 
 * 
 */
public class AddScriptElementFromCreationPolicyService extends AbstractService{

	private static final long serialVersionUID = 1L;

	/**
	 * @see com.weltavex.core.base.service.Service#doService(com.weltavex.core.base.service.ServiceArgument)
	 */
	@Override
	public ServiceResult doService(ServiceArgument genArg) throws Exception {
		// The script comes directly from the argument, not through a locator. It must carry a
		// policy under the key "ElementCreationPolicy" that is an ElementCreationPolicy, or the
		// cast fails.
		Argument arg = (Argument)genArg;
		// get the ElementCreationPolicy from the script
		ElementCreationPolicy policy = (ElementCreationPolicy)arg.script.getPolicyBy("ElementCreationPolicy");
		// No transaction is opened here. Adding the element is left entirely to the policy, which
		// receives the type string as given.
		policy.addElementBy(arg.type, arg.script);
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
	 * The argument class used by the {@link com.weltavex.core.base.service.AddScriptElementFromCreationPolicyService} class.
	 * 
	 *
	 */
	public class Argument implements ServiceArgument{
		private static final long serialVersionUID = 1L;
	
		/**
		 * The string representation of the ScriptElement type to add to the script.
		 */
		public String type;
		/**
		 * The script that is checked for an {@link ElementCreationPolicy} and is added to.
		 */
		public Script script;
	}

}
