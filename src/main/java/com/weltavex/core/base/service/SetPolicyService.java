/*
 * Assigns a policy to a policy container. The locator's root object is taken as the container
 * itself, with no child lookup. A SetPolicyCommand carrying the key and type is committed through
 * the service's transaction.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.SetPolicyCommand;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

public class SetPolicyService extends AbstractService {

	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {
		
		Argument argument = (Argument)arg;
		IPolicyContainer policyContainer = FeatherliteAgent.getRootObject(argument.locator);
		SetPolicyCommand socp = new SetPolicyCommand();
		socp.setCoreObject(policyContainer);
		// key and type go to the command unchecked; the service applies no validation of its own.
		socp.setKey(argument.key);
		socp.setType(argument.type);
		
		RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		transaction.addCommand(socp);
		
		transaction.commit();
		
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	private static final long serialVersionUID = 1L;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}
	
	public class Argument implements ServiceArgument{

		private static final long serialVersionUID = 1L;
		
		public Locator locator;
		public String type;
		public String key;
	}
}
